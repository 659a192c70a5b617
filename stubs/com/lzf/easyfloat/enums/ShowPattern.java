/*
 * Stand-in for EasyFloat's show patterns (the float-window library is not served); see EasyFloat.
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
