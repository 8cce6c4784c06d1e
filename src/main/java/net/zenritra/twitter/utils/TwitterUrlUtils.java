/*
 * Builds public tweet URLs and extracts a tweet id from such a URL.
 */
package net.zenritra.twitter.utils;

import android.net.Uri;

import twitter4j.Status;

public class TwitterUrlUtils {

    public static String buildStatusUrl(String screenName, long statusId) {
        return "https://twitter.com/" + screenName + "/status/" + statusId;
    }

    public static String getStatusUrl(Status status) {
        // For a retweet, the link points at the original tweet and its author.
        if (status.isRetweet()) {
            Status rt = status.getRetweetedStatus();
            return buildStatusUrl(rt.getUser().getScreenName(), rt.getId());
        } else {
            return buildStatusUrl(status.getUser().getScreenName(), status.getId());
        }
    }

    private static boolean isTwitterHost(String url) {
        Uri uri = Uri.parse(url);
        // Matches the host exactly, so other subdomains are rejected.
        return (uri.getHost().equals("twitter.com") || uri.getHost().equals("www.twitter.com"));
    }

    // /screen_name/status/status_id
    public static Long parseStatusId(String url) {
        if (!isTwitterHost(url)) return null;
        Uri uri = Uri.parse(url);

        // Reads the last two path segments, so a path ending in status/123 gives 123; a
        // non-numeric id returns null.
        int length = uri.getPathSegments().size();
        if (length > 1 && uri.getPathSegments().get(length - 2).equals("status")) {
            try {
                return Long.parseLong(uri.getPathSegments().get(length - 1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
