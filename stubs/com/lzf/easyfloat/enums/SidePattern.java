/*
 * Stand-in for EasyFloat's side patterns (see EasyFloat): RESULT_HORIZONTAL snaps a dragged window to
 * the nearer side.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
