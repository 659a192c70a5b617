/*
 * Enumerates four button choices: back, close, both together, or none.
 */
package com.calsalia.app.maia.base.common;

public enum WebTitleButtonType {
    back,
    close,
    backclose,
    none
}
