/*
 * Holds one saved short URL. The short URL is fixed at construction, while the title and thumbnail
 * can be replaced later. channelId starts null until its setter runs, and UrlAdapter reads the
 * title, short URL and thumbnail when it binds a row.
 */
package com.melrirel.ytvu;

/**
 * A saved short URL as MyUrls lists it
 */
public class UrlItem {
    private String title;
    private final String shortUrl;
    private String thumbUrl;
    private String channelId;

    public UrlItem(String title, String shortUrl, String thumbUrl) {
        this.title = title;
        this.shortUrl = shortUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
