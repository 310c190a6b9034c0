/*
 * Holds one featured entry and is built once with all four values, none of which can change.
 * VideoAdapter shows its title and thumbnail and writes hiddenVideoId into the row.
 */
package com.melrirel.ytvu;

/**
 * A featured video, channel or playlist as ListVideos lists it
 */
public class VideoItem {
    private final String title;
    private final String videoId;
    private final String thumbUrl;
    private final String hiddenVideoId;

    public VideoItem(String title, String videoId, String thumbUrl, String hiddenVideoId) {
        this.title = title;
        this.videoId = videoId;
        this.thumbUrl = thumbUrl;
        this.hiddenVideoId = hiddenVideoId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * The id that the row keeps in its hiddenVideoID view, read back when the row is tapped
     */
    public String getHiddenVideoId() {
        return hiddenVideoId;
    }
}
