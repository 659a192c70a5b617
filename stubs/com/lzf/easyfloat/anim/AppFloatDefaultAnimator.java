/*
 * Stand-in for EasyFloat's default enter/exit animator (see EasyFloat); the stand-in shows and hides
 * without animation.
 */
package com.lzf.easyfloat.anim;

public class AppFloatDefaultAnimator {
}
