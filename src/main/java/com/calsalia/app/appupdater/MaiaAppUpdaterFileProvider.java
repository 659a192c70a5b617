/*
 * Subclasses the androidx FileProvider unchanged, giving this module its own provider class.
 */
package com.calsalia.app.appupdater;

import androidx.core.content.FileProvider;

public
class MaiaAppUpdaterFileProvider
		extends
		FileProvider {
}
