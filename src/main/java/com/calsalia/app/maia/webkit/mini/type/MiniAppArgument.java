/*
 * Holds a page path and its string query parameters as plain mutable fields.
 */
package com.calsalia.app.maia.webkit.mini.type;

import java.util.HashMap;

public class MiniAppArgument {

    /**
     * 页面路径
     */
    public String path;

    public HashMap<String, String> query;

    public MiniAppArgument() {

    }

}
