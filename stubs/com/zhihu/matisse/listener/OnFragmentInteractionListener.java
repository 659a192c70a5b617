/*
 * Stand-in for Matisse's OnFragmentInteractionListener (the picker library is not served): the host of a preview
 * page's fragment hears a tap on the shown picture through it.
 */
package com.zhihu.matisse.listener;

public interface OnFragmentInteractionListener {

    void onClick();
}
