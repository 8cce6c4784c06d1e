/*
 * Recognises links to a few photo and video sites in a tweet's URL entities and turns each one
 * into a MediaUrl with direct media and thumbnail addresses. Each parser reads the entity's
 * expanded URL, checks the host by substring and then the path segments, and returns null when the
 * link is not one it handles. extractExternalUrls runs the parsers in a fixed order for each
 * entity and keeps only the first non-null result, so each link yields at most one entry, in
 * entity order.
 */
package net.zenritra.twitter.model.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.model.immutable.MediaUrl;

import twitter4j.Status;
import twitter4j.URLEntity;

public class MediaUrlExternalServicesUtils {

    /**
     * Handles both the long watch form and the short-host form. The id is the path segment with
     * every "sm" and "nm" removed, so "watch/sm12345" gives "12345". The result has kind 3, the
     * original link as its URL and the built thumbnail address as its large URL; the thumbnail
     * slot falls back to that same address.
     */
    private static MediaUrl parseNicoNico(URLEntity e) {
        Uri uri = Uri.parse(e.getExpandedURL());
        if (uri.getHost().contains("nicovideo.jp")
                && uri.getPathSegments().size() == 2
                && uri.getPathSegments().get(0).equals("watch")
                && (uri.getPathSegments().get(1).contains("sm")
                || uri.getPathSegments().get(1).contains("nm"))) {
            String id = uri.getPathSegments().get(1).replace("sm", "").replace("nm", "");
            return new MediaUrl(3,
                    uri.toString(),
                    String.format("http://tn-skr3.smilevideo.jp/smile?i=%s.M", id),
                    null);
        }

        if (uri.getHost().contains("nico.ms")
                && !uri.getPathSegments().isEmpty()
                && (uri.getPathSegments().get(0).contains("sm")
                || uri.getPathSegments().get(0).contains("nm"))) {
            String id = uri.getPathSegments().get(0).replace("sm", "").replace("nm", "");
            return new MediaUrl(3,
                    uri.toString(),
                    String.format("http://tn-skr3.smilevideo.jp/smile?i=%s.M", id),
                    null);
        }
        return null;
    }

    /**
     * Only post links whose first segment is "p" match. Each URL appends a "media" segment to the
     * link, and the large and thumbnail versions add size=l and size=m, so "p/abc" gives a main
     * URL ending in "p/abc/media".
     */
    private static MediaUrl parseInstagram(URLEntity e) {
        Uri uri = Uri.parse(e.getExpandedURL());
        if (uri.getHost().contains("instagr.am")
                || uri.getHost().contains("instagram.com")) {

            if (!uri.getPathSegments().isEmpty()
                    && uri.getPathSegments().get(0).equals("p")) {
                return new MediaUrl(1,
                        uri.buildUpon().appendPath("media").toString(),
                        uri.buildUpon().appendPath("media").appendQueryParameter("size", "l").toString(),
                        uri.buildUpon().appendPath("media").appendQueryParameter("size", "m").toString()
                );
            }
        }
        return null;
    }

    /**
     * The first path segment is taken as the image id and placed under full/ on the show path;
     * large and thumbnail both fall back to that full-size address.
     */
    private static MediaUrl parseTwitpic(URLEntity e) {
        Uri uri = Uri.parse(e.getExpandedURL());
        if (!uri.getHost().contains("twitpic.com")) return null;

        if (uri.getPathSegments().isEmpty()) return null;

        Uri origUrl = Uri.parse("http://twitpic.com/show");

        String hash = uri.getPathSegments().get(0);

        return new MediaUrl(1,
                origUrl.buildUpon().appendPath("full").appendPath(hash).toString(),
                null,
                null);
    }

    /**
     * Like parseTwitpic, but it builds an orig/ address as the main URL and a large/ address that
     * the thumbnail then falls back to.
     */
    private static MediaUrl parseTwipple(URLEntity e) {
        Uri uri = Uri.parse(e.getExpandedURL());
        if (!uri.getHost().contains("p.twipple.jp")) return null;

        if (uri.getPathSegments().isEmpty()) return null;

        Uri origUrl = Uri.parse("http://p.twipple.jp/show");

        String hash = uri.getPathSegments().get(0);

        return new MediaUrl(1,
                origUrl.buildUpon().appendPath("orig").appendPath(hash).toString(),
                origUrl.buildUpon().appendPath("large").appendPath(hash).toString(),
                null);
    }

    /**
     * A watch link without a v parameter is not matched by the first check. It falls through to
     * the short-host check, which rejects it by host, so null is returned. A short link must have
     * exactly one path segment, which is used as the video id.
     */
    private static MediaUrl parseYoutube(URLEntity e) {
        Uri uri = Uri.parse(e.getExpandedURL());
        if (uri.getHost().contains("youtube.com")
                && !uri.getPathSegments().isEmpty()
                && uri.getPathSegments().get(0).equals("watch")) {
            String id = uri.getQueryParameter("v");

            if (id != null) {
                return new MediaUrl(3,
                        uri.toString(),
                        String.format("http://i.ytimg.com/vi/%s/hqdefault.jpg", id),
                        null);
            }
        }
        if (uri.getHost().contains("youtu.be")
                && uri.getPathSegments().size() == 1) {
            String id = uri.getPathSegments().get(0);
            return new MediaUrl(3,
                    uri.toString(),
                    String.format("http://i.ytimg.com/vi/%s/hqdefault.jpg", id),
                    null);
        }
        return null;
    }


    /**
     * Order matters only when a link could satisfy two parsers: the first match wins, and continue
     * skips the rest.
     */
    public static List<MediaUrl> extractExternalUrls(Status status) {
        List<MediaUrl> urls = new ArrayList<>();


        for (URLEntity e : status.getURLEntities()) {
            MediaUrl mediaUrl = parseTwitpic(e);

            if (mediaUrl != null) {
                urls.add(mediaUrl);
                continue;
            }

            mediaUrl = parseInstagram(e);

            if (mediaUrl != null) {
                urls.add(mediaUrl);
                continue;
            }

            mediaUrl = parseTwipple(e);

            if (mediaUrl != null) {
                urls.add(mediaUrl);
                continue;
            }

            mediaUrl = parseYoutube(e);

            if (mediaUrl != null) {
                urls.add(mediaUrl);
                continue;
            }

            mediaUrl = parseNicoNico(e);

            if (mediaUrl != null) {
                urls.add(mediaUrl);
            }
        }

        return urls;

    }
}
