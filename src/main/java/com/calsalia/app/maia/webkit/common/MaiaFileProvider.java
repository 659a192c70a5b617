/*
 * Adds no behaviour to androidx FileProvider; it is a separately named subclass.
 */
package com.calsalia.app.maia.webkit.common;

import androidx.core.content.FileProvider;

public class MaiaFileProvider extends FileProvider {
}
