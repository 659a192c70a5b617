/*
 * Receives picker result Intents, separately for chosen images and chosen files.
 */
package com.calsalia.app.maia.webkit.callback;

import android.content.Intent;

public interface IUploadCallBack {
    void setImageData(Intent data);
    void setFileData(Intent data);
}
