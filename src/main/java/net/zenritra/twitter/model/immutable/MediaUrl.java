/*
 * Immutable, serializable value for one piece of tweet media: an integer kind, the media URL, a
 * larger-image URL, a thumbnail URL and, for video, a size pair. The five-argument constructor
 * fills in missing image URLs by falling back. equals and hashCode rest on the media URL alone, so
 * two entries with the same URL collapse in sets and maps even if their kinds differ.
 */
package net.zenritra.twitter.model.immutable;

import java.io.Serializable;

public class MediaUrl implements Serializable {

    /**
     * Plain pair of ints; MediaUrlUtils fills it with the video's aspect-ratio width and height,
     * not its pixel size.
     */
    public static class VideoInfo implements Serializable {
        private final int width;
        private final int height;

        public VideoInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    private final int type;

    private final String url;
    private final String largeUrl;
    private final String thumbnailUrl;

    private final VideoInfo videoInfo;

    /**
     * Leaves videoInfo null; photos and linked media use this form.
     */
    public MediaUrl(int type, String url, String largeUrl, String thumbnailUrl) {
        this(type, url, largeUrl, thumbnailUrl, null);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getType() {
        return type;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    // 0: photo, 1: photo from an external service
    public boolean isImage() {
        return type == 0
                || type == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // MediaUrl.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaUrl mediaUrl = (MediaUrl) o;
        return url.equals(mediaUrl.getUrl());
    }

    @Override
    public int hashCode() {
        // Equal entries share url, so they hash alike.
        return url.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public MediaUrl(int type, String url, String largeUrl, String thumbnailUrl, VideoInfo videoInfo) {
        this.type = type;
        this.url = url;
        this.largeUrl = largeUrl == null ? url : largeUrl;
        // Reads this.largeUrl after its own fallback, so when both are null the thumbnail becomes
        // url as well.
        this.thumbnailUrl = thumbnailUrl == null ? this.largeUrl : thumbnailUrl;
        this.videoInfo = videoInfo;
    }

}
