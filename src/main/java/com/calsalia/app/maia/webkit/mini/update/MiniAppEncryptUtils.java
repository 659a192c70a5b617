/*
 * Declares a public class in the update package with no members.
 */
package com.calsalia.app.maia.webkit.mini.update;

public class MiniAppEncryptUtils {

}
