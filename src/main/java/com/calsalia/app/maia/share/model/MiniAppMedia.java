/*
 * Web media extended with the fields a mini-app share needs: a page path, a mini-app id, an int
 * env and a ticket flag. These line up with the long shareMiniApp overload of ShareInterface. That
 * overload takes the same four values alongside title, description, thumbnail and page URL.
 */
package com.calsalia.app.maia.share.model;

public class MiniAppMedia extends WebMedia {

    protected final String pagePath;
    protected final String miniAppId;
    protected final int env;
    protected final boolean ticket;

    /**
     * All four added fields are final and set only here. The URL and thumbnail ImageMedia are
     * handed to WebMedia.
     */
    public MiniAppMedia(final String title,
                        final String text,
                        final String extra,
                        final String url,
                        final ImageMedia imageMedia,
                        final String pagePath,
                        final String miniAppId,
                        final int env,
                        final boolean ticket) {
        super(title, text, extra, url, imageMedia);
        this.pagePath = pagePath;
        this.miniAppId = miniAppId;
        this.env = env;
        this.ticket = ticket;
    }

    public String getPagePath() {
        return this.pagePath;
    }

    public String getMiniAppId() {
        return this.miniAppId;
    }

    public int getEnv() {
        return this.env;
    }

    public boolean getTicket() {
        return this.ticket;
    }
}
