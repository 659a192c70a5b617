/*
 * Adds no state to JsCallbakMessage, so only its type distinguishes it from the sticky variant.
 */
package com.calsalia.app.maia.base.entity;

public class JsCallbakNormalMessage extends JsCallbakMessage {

    public JsCallbakNormalMessage(String strMethod, String strParam) {
        super(strMethod, strParam);
    }

}
