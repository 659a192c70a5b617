/*
 * Adds no state to JsCallbakMessage, so only its type distinguishes it from the normal variant.
 */
package com.calsalia.app.maia.base.entity;

public class JsCallbakStickyMessage extends JsCallbakMessage {

    public JsCallbakStickyMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }

}
