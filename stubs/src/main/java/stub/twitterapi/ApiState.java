// Stand-in for the Twitter API server (not the real service): the in-memory accounts, tweets, follows, likes,
// lists and direct messages behind TwitterApiServer, with the rules the REST API enforces.
package stub.twitterapi;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/** In-memory model of the stand-in. Every method is synchronized; collections are live (read them, add through methods). */
public final class ApiState {
    static final Pattern MENTION = Pattern.compile("(?<![A-Za-z0-9_@])@([A-Za-z0-9_]{1,15})");
    static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&#])#([\\p{L}\\p{N}_]*[\\p{L}_][\\p{L}\\p{N}_]*)");
    static final Pattern URL = Pattern.compile("https?://[^\\s]*[^\\s.,!?;:)\"']");

    /** An account; token/tokenSecret is its access token for the app (the token starts with the user id, as Twitter's do). */
    public static final class User {
        public final long id;
        public final String screenName, token, tokenSecret;
        public String name, description = "", location = "";
        public boolean verified, isProtected;
        public final Date createdAt = new Date();
        /** Ids of the users this user follows, in the order followed. */
        public final Set<Long> following = new LinkedHashSet<>();
        /** Ids of the tweets this user liked, in the order liked. */
        public final Set<Long> likes = new LinkedHashSet<>();

        User(long id, String screenName, String name) {
            this.id = id;
            this.screenName = screenName;
            this.name = name;
            this.token = id + "-" + screenName.toLowerCase(Locale.US) + "token";
            this.tokenSecret = screenName.toLowerCase(Locale.US) + "-secret";
        }
    }

    /** A tweet, or a retweet when retweetOf is not -1 (its text is then "RT @author: text"). */
    public static final class Tweet {
        public final long id, userId, inReplyToStatusId, retweetOf;
        public final String text;
        public final Date createdAt;
        /** The attached picture (served at /media/ID.pictureType) and the location sent, or null. */
        public byte[] picture;
        public String pictureType;
        public Double lat, lon;

        Tweet(long id, long userId, String text, Date createdAt, long inReplyToStatusId, long retweetOf) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.createdAt = createdAt;
            this.inReplyToStatusId = inReplyToStatusId;
            this.retweetOf = retweetOf;
        }
    }

    public static final class UserList {
        public final long id, ownerId;
        public String name, description;
        public boolean isPublic;
        public final Date createdAt = new Date();
        /** Member user ids in the order added. */
        public final Set<Long> members = new LinkedHashSet<>();

        UserList(long id, long ownerId, String name, boolean isPublic, String description) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.isPublic = isPublic;
            this.description = description;
        }
    }

    public static final class Message {
        public final long id, senderId, recipientId;
        public final String text;
        public final Date createdAt;

        Message(long id, long senderId, long recipientId, String text, Date createdAt) {
            this.id = id;
            this.senderId = senderId;
            this.recipientId = recipientId;
            this.text = text;
            this.createdAt = createdAt;
        }
    }

    /** An error as the API answers it: HTTP status plus Twitter error code and message. */
    public static final class ApiError extends RuntimeException {
        public final int status, code;

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    /** All tweets by id (ids grow with time, so ascending id is oldest first). */
    public final TreeMap<Long, Tweet> tweets = new TreeMap<>();
    public final Map<Long, UserList> lists = new LinkedHashMap<>();
    public final TreeMap<Long, Message> messages = new TreeMap<>();
    private long nextId = 1000;

    // ---- accounts and follows

    public synchronized User addUser(String screenName, String name) {
        if (user(screenName) != null) throw new IllegalArgumentException("screen name taken: " + screenName);
        User u = new User(nextId++, screenName, name);
        users.put(u.id, u);
        return u;
    }

    /** The user with this screen name (any case), or null. */
    public synchronized User user(String screenName) {
        for (User u : users.values()) if (u.screenName.equalsIgnoreCase(screenName)) return u;
        return null;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The user whose access token this is, or null. */
    public synchronized User userByToken(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    public synchronized boolean follows(String screenName, String otherScreenName) {
        return user(screenName).following.contains(user(otherScreenName).id);
    }

    public synchronized void follow(User user, User target) {
        if (user.id == target.id) throw new ApiError(403, 158, "You can't follow yourself.");
        user.following.add(target.id);
    }

    public synchronized List<User> followers(User user) {
        return users.values().stream().filter(u -> u.following.contains(user.id)).collect(Collectors.toList());
    }

    // ---- tweets

    public synchronized Tweet tweet(long id) {
        return tweets.get(id);
    }

    /** Posts as the API does for statuses/update (created now). */
    public synchronized Tweet addTweet(String screenName, String text) {
        return post(user(screenName), text, -1, new Date());
    }

    /**
     * Posts a tweet: over 280 characters is 403/186, the same text as one of the author's tweets is 403/187,
     * and in_reply_to_status_id is kept only when the text mentions the replied tweet's author (the API's rule).
     */
    public synchronized Tweet post(User author, String text, long inReplyTo, Date at) {
        if (text.codePointCount(0, text.length()) > 280) throw new ApiError(403, 186, "Tweet needs to be a bit shorter.");
        if (tweets.values().stream().anyMatch(t -> t.userId == author.id && t.retweetOf == -1 && t.text.equals(text))) {
            throw new ApiError(403, 187, "Status is a duplicate.");
        }
        Tweet parent = tweets.get(inReplyTo);
        Tweet t = new Tweet(nextId++, author.id, text, at, parent != null && mentioned(text).contains(users.get(parent.userId)) ? inReplyTo : -1, -1);
        tweets.put(t.id, t);
        return t;
    }

    /** The tweet; 404/144 when there is none. */
    public synchronized Tweet find(long id) {
        Tweet t = tweets.get(id);
        if (t == null) throw new ApiError(404, 144, "No status found with that ID.");
        return t;
    }

    /** The tweet itself, or the original for a retweet; 404/144 when there is none. */
    public synchronized Tweet original(long id) {
        Tweet t = find(id);
        return t.retweetOf == -1 ? t : tweets.get(t.retweetOf);
    }

    /** Retweets the original of id; a second retweet is 403/327. */
    public synchronized Tweet retweet(User user, long id, Date at) {
        Tweet o = original(id);
        if (myRetweet(user, o) != null) throw new ApiError(403, 327, "You have already retweeted this Tweet.");
        Tweet rt = new Tweet(nextId++, user.id, "RT @" + users.get(o.userId).screenName + ": " + o.text, at, -1, o.id);
        tweets.put(rt.id, rt);
        return rt;
    }

    /** The user's retweet of this original, or null. */
    public synchronized Tweet myRetweet(User user, Tweet original) {
        for (Tweet t : tweets.values()) if (t.retweetOf == original.id && t.userId == user.id) return t;
        return null;
    }

    /** Deletes the user's own tweet (and the retweets of it); another user's tweet is 403/183. */
    public synchronized Tweet destroy(User user, long id) {
        Tweet t = find(id);
        if (t.userId != user.id) throw new ApiError(403, 183, "You may not delete another user's status.");
        tweets.values().removeIf(r -> r.id == id || r.retweetOf == id);
        return t;
    }

    /** Likes the original of id and answers with the status asked for (a retweet carries the original's new state). */
    public synchronized Tweet like(User user, long id) {
        Tweet o = original(id);
        if (!user.likes.add(o.id)) throw new ApiError(403, 139, "You have already favorited this status.");
        return find(id);
    }

    public synchronized Tweet unlike(User user, long id) {
        Tweet o = original(id);
        if (!user.likes.remove(o.id)) throw new ApiError(404, 144, "No status found with that ID.");
        return find(id);
    }

    public synchronized int likeCount(Tweet t) {
        return (int) users.values().stream().filter(u -> u.likes.contains(t.id)).count();
    }

    public synchronized List<Tweet> retweetsOf(Tweet t) {
        return tweets.values().stream().filter(r -> r.retweetOf == t.id).collect(Collectors.toList());
    }

    /** Known users @mentioned in the text. */
    public synchronized Set<User> mentioned(String text) {
        Set<User> found = new LinkedHashSet<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) if (user(m.group(1)) != null) found.add(user(m.group(1)));
        return found;
    }

    /** Newest first. */
    synchronized List<Tweet> newestFirst(java.util.function.Predicate<Tweet> filter) {
        List<Tweet> out = new ArrayList<>();
        for (Tweet t : tweets.descendingMap().values()) if (filter.test(t)) out.add(t);
        return out;
    }

    public synchronized List<Tweet> homeTimeline(User user) {
        return newestFirst(t -> t.userId == user.id || user.following.contains(t.userId));
    }

    public synchronized List<Tweet> mentionsTimeline(User user) {
        return newestFirst(t -> t.retweetOf == -1 && mentioned(t.text).contains(user));
    }

    public synchronized List<Tweet> userTimeline(User user) {
        return newestFirst(t -> t.userId == user.id);
    }

    /** The user's liked tweets, most recently liked first. */
    public synchronized List<Tweet> favorites(User user) {
        List<Tweet> out = new ArrayList<>();
        for (long id : user.likes) if (tweets.containsKey(id)) out.add(0, tweets.get(id));
        return out;
    }

    /** Tweets matching every term: #tag, @name, from:name, "a phrase" or a word; exclude:retweets / -filter:retweets drop retweets. */
    public synchronized List<Tweet> search(String query) {
        List<String> terms = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(query);
        while (m.find()) terms.add(m.group(1) != null ? m.group(1) : m.group(2));
        return newestFirst(t -> {
            String text = t.text.toLowerCase(Locale.ROOT);
            for (String term : terms) {
                String s = term.toLowerCase(Locale.ROOT);
                if (s.equals("exclude:retweets") || s.equals("-filter:retweets")) {
                    if (t.retweetOf != -1) return false;
                } else if (s.startsWith("from:")) {
                    if (!users.get(t.userId).screenName.equalsIgnoreCase(s.substring(5))) return false;
                } else if (s.startsWith("#")) {
                    if (!hashtags(t.text).contains(s.substring(1))) return false;
                } else if (s.startsWith("@")) {
                    if (mentioned(t.text).stream().noneMatch(u -> u.screenName.equalsIgnoreCase(s.substring(1)))) return false;
                } else if (!text.contains(s)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Hashtags of the text, lower case. */
    static List<String> hashtags(String text) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) tags.add(m.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    /** Hashtags (as "#Tag", first spelling seen) of the tweets of the last 7 days by users whose location contains place (all users when null), most used first. */
    public synchronized List<String> trends(String place) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> spelling = new LinkedHashMap<>();
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        for (Tweet t : newestFirst(t -> t.createdAt.getTime() >= since)) {
            if (place != null && !users.get(t.userId).location.toLowerCase(Locale.ROOT).contains(place.toLowerCase(Locale.ROOT))) continue;
            Matcher m = HASHTAG.matcher(t.text);
            while (m.find()) {
                String key = m.group(1).toLowerCase(Locale.ROOT);
                counts.merge(key, 1, Integer::sum);
                spelling.putIfAbsent(key, "#" + m.group(1));
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        return keys.stream().limit(50).map(spelling::get).collect(Collectors.toList());
    }

    // ---- lists

    public synchronized UserList addList(User owner, String name, boolean isPublic, String description) {
        UserList l = new UserList(nextId++, owner.id, name, isPublic, description == null ? "" : description);
        lists.put(l.id, l);
        return l;
    }

    /** The list as the viewer may see it: unknown or someone else's private list is 404/34. */
    public synchronized UserList list(long id, User viewer) {
        UserList l = lists.get(id);
        if (l == null || (!l.isPublic && l.ownerId != viewer.id)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        return l;
    }

    /** The list for a change by its owner; another user's list is 403/220. */
    public synchronized UserList ownList(long id, User user) {
        UserList l = list(id, user);
        if (l.ownerId != user.id) throw new ApiError(403, 220, "Your credentials do not allow access to this resource.");
        return l;
    }

    /** Lists owned by owner that viewer may see, oldest first. */
    public synchronized List<UserList> listsOf(User owner, User viewer) {
        return lists.values().stream().filter(l -> l.ownerId == owner.id && (l.isPublic || l.ownerId == viewer.id))
                .collect(Collectors.toList());
    }

    /** Lists (visible to viewer) that have member in them, newest first. */
    public synchronized List<UserList> memberships(User member, User viewer) {
        List<UserList> out = lists.values().stream().filter(l -> l.members.contains(member.id) && (l.isPublic || l.ownerId == viewer.id))
                .collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    // ---- direct messages

    /** Sends a message; the recipient must follow the sender (403/150 otherwise, as the API says). */
    public synchronized Message sendMessage(User sender, User recipient, String text, Date at) {
        if (!recipient.following.contains(sender.id)) {
            throw new ApiError(403, 150, "You cannot send messages to users who are not following you.");
        }
        Message m = new Message(nextId++, sender.id, recipient.id, text, at);
        messages.put(m.id, m);
        return m;
    }

    /** Deletes a message the user sent or received; any other id is 404/34. */
    public synchronized Message destroyMessage(User user, long id) {
        Message m = messages.get(id);
        if (m == null || (m.senderId != user.id && m.recipientId != user.id)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        return messages.remove(id);
    }

    // ---- seed

    private static String opt(JSONObject o, String key) throws twitter4j.JSONException {
        return o.has(key) ? o.getString(key) : "";
    }

    /** Loads /stub/twitterapi/seed.json: users (with follows), tweets (oldest first, minutes_ago, reply_to/retweet_of index, liked_by), lists, messages. */
    synchronized void seed() {
        try (InputStream in = ApiState.class.getResourceAsStream("/stub/twitterapi/seed.json")) {
            if (in == null) return;
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray us = seed.getJSONArray("users");
            for (int i = 0; i < us.length(); i++) {
                JSONObject o = us.getJSONObject(i);
                User u = addUser(o.getString("screen_name"), o.getString("name"));
                u.description = opt(o, "description");
                u.location = opt(o, "location");
                u.verified = o.has("verified") && o.getBoolean("verified");
                u.isProtected = o.has("protected") && o.getBoolean("protected");
            }
            for (int i = 0; i < us.length(); i++) {
                JSONArray f = us.getJSONObject(i).getJSONArray("follows");
                for (int j = 0; j < f.length(); j++) follow(user(us.getJSONObject(i).getString("screen_name")), user(f.getString(j)));
            }
            JSONArray ts = seed.getJSONArray("tweets");
            List<Tweet> made = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < ts.length(); i++) {
                JSONObject o = ts.getJSONObject(i);
                User u = user(o.getString("user"));
                Date at = new Date(now - o.getLong("minutes_ago") * 60000);
                Tweet t = o.has("retweet_of") ? retweet(u, made.get(o.getInt("retweet_of")).id, at)
                        : post(u, o.getString("text"), o.has("reply_to") ? made.get(o.getInt("reply_to")).id : -1, at);
                made.add(t);
                JSONArray likers = o.has("liked_by") ? o.getJSONArray("liked_by") : new JSONArray();
                for (int j = 0; j < likers.length(); j++) user(likers.getString(j)).likes.add(t.id);
            }
            JSONArray ls = seed.getJSONArray("lists");
            for (int i = 0; i < ls.length(); i++) {
                JSONObject o = ls.getJSONObject(i);
                UserList l = addList(user(o.getString("owner")), o.getString("name"), !"private".equals(opt(o, "mode")), opt(o, "description"));
                JSONArray ms = o.getJSONArray("members");
                for (int j = 0; j < ms.length(); j++) l.members.add(user(ms.getString(j)).id);
            }
            JSONArray dms = seed.getJSONArray("messages");
            for (int i = 0; i < dms.length(); i++) {
                JSONObject o = dms.getJSONObject(i);
                sendMessage(user(o.getString("from")), user(o.getString("to")), o.getString("text"), new Date(now - o.getLong("minutes_ago") * 60000));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }
}
