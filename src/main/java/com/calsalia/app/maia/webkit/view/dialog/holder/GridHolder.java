/*
 * Declares an empty class with no fields or methods.
 */
package com.calsalia.app.maia.webkit.view.dialog.holder;

public class GridHolder {
}
