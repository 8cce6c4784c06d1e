/*
 * Builds MediaUrl lists for a tweet: native media entities first, in entity order, then links
 * recognised by MediaUrlExternalServicesUtils. getImageMediaUrls narrows that combined list to the
 * kinds isImage accepts.
 */
package net.zenritra.twitter.model.utils;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.model.immutable.MediaUrl;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class MediaUrlUtils {
    /**
     * Photos become kind 0 with the :orig, :large and :medium size suffixes on the HTTPS media
     * URL. Videos and animated GIFs become kind 2. Any other type returns null, and getMediaUrls
     * drops it.
     */
    private static MediaUrl createMediaUrl(MediaEntity e) {

        if (e.getType().equals("photo")) {
            return new MediaUrl(0,
                    e.getMediaURLHttps() + ":orig",
                    e.getMediaURLHttps() + ":large",
                    e.getMediaURLHttps() + ":medium");
        }

        if (e.getType().equals("video") || e.getType().equals("animated_gif")) {
            // Starting at -1 lets a variant with bitrate 0 win, and the strict comparison keeps
            // the first of equal bitrates. With variants at 0, 832000 and 2176000, the last is
            // chosen. With no variants, url stays empty.
            int highestBitrate = -1;
            MediaEntity.Variant[] variants = e.getVideoVariants();

            //default video
            String url = "";

            //select high bitrate video
            for (MediaEntity.Variant v : variants) {
                if (v.getBitrate() > highestBitrate) {
                    highestBitrate = v.getBitrate();
                    url = v.getUrl();
                }
            }

            return new MediaUrl(2,
                    url,
                    e.getMediaURLHttps() + ":large",
                    e.getMediaURLHttps() + ":medium",
                    new MediaUrl.VideoInfo(e.getVideoAspectRatioWidth(), e.getVideoAspectRatioHeight())
            );
        }

        return null;
    }


    public static List<MediaUrl> getMediaUrls(Status status) {
        List<MediaUrl> urls = new ArrayList<>();

        for (MediaEntity e : status.getMediaEntities()) {

            MediaUrl url = createMediaUrl(e);

            if (url != null) {
                urls.add(url);
            }

        }

        urls.addAll(MediaUrlExternalServicesUtils.extractExternalUrls(status));

        return urls;
    }

    /**
     * Calls getMediaUrls, so the external parsers run too; external photos of kind 1 are kept, but
     * videos are not.
     */
    public static List<MediaUrl> getImageMediaUrls(Status status) {
        List<MediaUrl> urls = getMediaUrls(status);

        List<MediaUrl> imageUrls = new ArrayList<>();

        for (MediaUrl url : urls) {
            if (url.isImage()) {
                imageUrls.add(url);
            }
        }
        return imageUrls;
    }

}
