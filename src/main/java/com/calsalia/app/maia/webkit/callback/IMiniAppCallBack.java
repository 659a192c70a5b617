/*
 * Declares a single callback that receives the list of more-options menu item models.
 */
package com.calsalia.app.maia.webkit.callback;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;

import java.util.List;

public interface IMiniAppCallBack {
     void setOptionItemModels(List<MoreOptionsItemModel> boptionItemModels);
}
