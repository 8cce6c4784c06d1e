// Stand-in for the Twitter API server (not the real service): writes the model as the JSON shapes of the
// REST API v1.1 that twitter4j parses (users, tweets with entities, lists, direct messages, trends, errors).
package stub.twitterapi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

import stub.twitterapi.ApiState.Message;
import stub.twitterapi.ApiState.Tweet;
import stub.twitterapi.ApiState.User;
import stub.twitterapi.ApiState.UserList;

/** JSON writer for one request: knows the state, the calling user and the server's base URL (for image links). */
final class ApiJson {
    private final ApiState state;
    private final User me;
    private final String base;

    ApiJson(ApiState state, User me, String base) {
        this.state = state;
        this.me = me;
        this.base = base;
    }

    /** An object from key/value pairs; a null value is written as JSON null. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static JSONObject error(int code, String message) {
        return obj("errors", new JSONArray().put(obj("code", code, "message", message)));
    }

    /**
     * A cursored page of items. -1 starts; next_cursor is the offset of the next page (0 at the end) and
     * previous_cursor, -offset of this page, pages backwards.
     */
    static JSONObject cursored(String key, List<?> items, long cursor, int count) {
        // Cursor 0 is the end: past the last page nothing more comes.
        long start = cursor > 0 ? cursor : cursor == 0 ? items.size() : cursor == -1 ? 0 : Math.max(0, -cursor - count);
        int from = (int) Math.min(start, items.size());
        int to = Math.min(from + count, items.size());
        return obj(key, new JSONArray(items.subList(from, to)), "next_cursor", to < items.size() ? to : 0,
                "previous_cursor", from > 0 ? -from : 0);
    }

    JSONObject user(User u) {
        String img = base + "/profile_images/" + u.id + "/avatar_normal.png";
        long listed = state.lists.values().stream().filter(l -> l.isPublic && l.members.contains(u.id)).count();
        // The user object's "url" is always null and "follow_request_sent" always false here,
        // unlike the real API, which gives the profile link and whether a follow request is
        // pending.
        return obj("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.screenName, "location", u.location,
                "description", u.description, "url", null, "protected", u.isProtected, "verified", u.verified,
                "followers_count", state.followers(u).size(), "friends_count", u.following.size(),
                "listed_count", listed, "favourites_count", u.likes.size(),
                "statuses_count", state.userTimeline(u).size(), "created_at", date(u.createdAt), "lang", "en",
                "profile_image_url", img, "profile_image_url_https", img,
                "profile_banner_url", base + "/profile_banners/" + u.id, "default_profile_image", false,
                "following", me != null && me.following.contains(u.id), "follow_request_sent", false);
    }

    JSONObject tweet(Tweet t) {
        Tweet o = t.retweetOf == -1 ? t : state.tweet(t.retweetOf);
        Tweet parent = state.tweet(t.inReplyToStatusId);
        String text = t.text;
        JSONObject entities = entities(text, null);
        // The tweet's "lang" is always "en" here, whereas the real API reports the language it
        // detects in the text.
        JSONObject json = obj("created_at", date(t.createdAt), "id", t.id, "id_str", "" + t.id, "text", text,
                "truncated", false, "source", "web", "user", user(state.user(t.userId)),
                "in_reply_to_status_id", parent == null ? null : parent.id,
                "in_reply_to_status_id_str", parent == null ? null : "" + parent.id,
                "in_reply_to_user_id", parent == null ? null : parent.userId,
                "in_reply_to_screen_name", parent == null ? null : state.user(parent.userId).screenName,
                "geo", null, "coordinates", null, "place", null, "contributors", null, "is_quote_status", false,
                "retweet_count", state.retweetsOf(o).size(), "favorite_count", state.likeCount(o),
                "favorited", me != null && me.likes.contains(o.id), "retweeted", me != null && state.myRetweet(me, o) != null,
                "lang", "en", "entities", entities);
        try {
            if (t.picture != null) {
                String url = base + "/media/" + t.id + "." + t.pictureType;
                json.put("text", text + " " + url);
                json.put("entities", entities(text + " " + url, t));
                json.put("extended_entities", obj("media", json.getJSONObject("entities").getJSONArray("media")));
            }
            if (t.lat != null) {
                json.put("coordinates", obj("type", "Point", "coordinates", new JSONArray().put(t.lon).put(t.lat)));
                json.put("geo", obj("type", "Point", "coordinates", new JSONArray().put(t.lat).put(t.lon)));
            }
            if (o != t) json.put("retweeted_status", tweet(o));
            Tweet mine = me == null ? null : state.myRetweet(me, o);
            if (mine != null) json.put("current_user_retweet", obj("id", mine.id, "id_str", "" + mine.id));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Entities of a text: known @users, #hashtags, http(s) links, and the picture of media linked at the end of the text. */
    JSONObject entities(String text, Tweet media) {
        JSONArray mentions = new JSONArray(), tags = new JSONArray(), urls = new JSONArray(), pics = new JSONArray();
        Matcher m = ApiState.MENTION.matcher(text);
        while (m.find()) {
            User u = state.user(m.group(1));
            if (u != null) mentions.put(obj("screen_name", u.screenName, "name", u.name, "id", u.id, "id_str", "" + u.id, "indices", indices(text, m)));
        }
        m = ApiState.HASHTAG.matcher(text);
        while (m.find()) tags.put(obj("text", m.group(1), "indices", indices(text, m)));
        m = ApiState.URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            // A link keeps its own address in "url", where the real API puts a t.co link there and
            // the original address only in "expanded_url".
            JSONObject e = obj("url", url, "expanded_url", url, "display_url", url.replaceFirst("^https?://", ""), "indices", indices(text, m));
            if (media != null && m.end() == text.length()) {
                // All four media sizes carry the picture's own width and height (0 and 0 when it
                // can't be read) with "fit", whereas the real API gives scaled sizes and crops the
                // thumb.
                JSONObject size = obj("w", 0, "h", 0, "resize", "fit");
                try {
                    java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(media.picture));
                    if (img != null) size = obj("w", img.getWidth(), "h", img.getHeight(), "resize", "fit");
                } catch (Exception ignored) {
                    // unreadable picture: sizes stay 0
                }
                pics.put(obj("id", media.id, "id_str", "" + media.id, "media_url", url, "media_url_https", url, "url", url,
                        "expanded_url", url, "display_url", e.opt("display_url"), "type", "photo", "indices", e.opt("indices"),
                        "sizes", obj("thumb", size, "small", size, "medium", size, "large", size)));
            } else {
                urls.put(e);
            }
        }
        // "symbols" is always an empty array here; the real API lists the $cashtags of the text.
        return media == null ? obj("hashtags", tags, "symbols", new JSONArray(), "user_mentions", mentions, "urls", urls)
                : obj("hashtags", tags, "symbols", new JSONArray(), "user_mentions", mentions, "urls", urls, "media", pics);
    }

    /** Code point indices of a match, as the API counts them. */
    private static JSONArray indices(String text, Matcher m) {
        int start = text.codePointCount(0, m.start());
        return new JSONArray().put(start).put(start + m.group().codePointCount(0, m.group().length()));
    }

    JSONArray tweets(List<Tweet> ts) {
        JSONArray a = new JSONArray();
        for (Tweet t : ts) a.put(tweet(t));
        return a;
    }

    JSONArray users(List<User> us) {
        JSONArray a = new JSONArray();
        for (User u : us) a.put(user(u));
        return a;
    }

    JSONObject list(UserList l) {
        User owner = state.user(l.ownerId);
        String slug = l.name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}_]+", "-");
        // "subscriber_count" is always 0 and "following" always false here, whereas the real API
        // reports the list's subscribers and whether the caller subscribes.
        return obj("id", l.id, "id_str", "" + l.id, "name", l.name, "slug", slug, "full_name", "@" + owner.screenName + "/" + slug,
                "description", l.description, "uri", "/" + owner.screenName + "/lists/" + slug,
                "mode", l.isPublic ? "public" : "private", "member_count", l.members.size(), "subscriber_count", 0,
                "following", false, "created_at", date(l.createdAt), "user", user(owner));
    }

    List<JSONObject> lists(List<UserList> ls) {
        List<JSONObject> out = new ArrayList<>();
        for (UserList l : ls) out.add(list(l));
        return out;
    }

    JSONObject message(Message m) {
        User s = state.user(m.senderId), r = state.user(m.recipientId);
        return obj("id", m.id, "id_str", "" + m.id, "text", m.text, "created_at", date(m.createdAt),
                "sender_id", s.id, "sender_id_str", "" + s.id, "sender_screen_name", s.screenName, "sender", user(s),
                "recipient_id", r.id, "recipient_id_str", "" + r.id, "recipient_screen_name", r.screenName, "recipient", user(r),
                "entities", entities(m.text, null));
    }
}
