// Stand-in for the Twitter API server (not the real service): a small HTTP server answering the OAuth 1.0a
// endpoints and the REST API v1.1 calls twitter4j 4.0.6 makes, computed from the in-memory ApiState.
package stub.twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

import stub.twitterapi.ApiState.ApiError;
import stub.twitterapi.ApiState.Message;
import stub.twitterapi.ApiState.Tweet;
import stub.twitterapi.ApiState.User;
import stub.twitterapi.ApiState.UserList;

/**
 * The stand-in server. Start it with {@link #start(int)}, point twitter4j's restBaseURL at http://127.0.0.1:PORT/1.1/
 * and its oauth URLs at /oauth/..., read and prepare the data through {@link #state()}.
 */
public final class TwitterApiServer {
    /** Trend locations: woeid, name, place type code, place type, country, country code, parent woeid. */
    private static final Object[][] PLACES = {
            {1, "Worldwide", 19, "Supername", "", null, 0},
            {23424856, "Japan", 12, "Country", "Japan", "JP", 1},
            {1118370, "Tokyo", 7, "Town", "Japan", "JP", 23424856},
            {23424977, "United States", 12, "Country", "United States", "US", 1},
            {2459115, "New York", 7, "Town", "United States", "US", 23424977},
    };

    private static final String JSON = "application/json;charset=utf-8";
    private final HttpServer http;
    private final ApiState state = new ApiState();
    private final List<Object[]> failures = new ArrayList<>();
    /** Request token -> {secret, callback, verifier, user id}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();

    private TwitterApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on the loopback address with the seed data loaded; port 0 picks a free port. */
    public static TwitterApiServer start(int port) {
        try {
            TwitterApiServer s = new TwitterApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            s.state.seed();
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "twitter-api-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Start command: java stub.twitterapi.TwitterApiServer [port] (default: system property stub.port, else a free port). */
    public static void main(String[] args) {
        TwitterApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 0));
        System.out.println("Twitter API stand-in on http://127.0.0.1:" + s.getPort() + "/ (REST base /1.1/, OAuth /oauth/)");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public ApiState state() {
        return state;
    }

    /** The next request whose path contains pathPart answers httpStatus with a Twitter error body (429: code 88). */
    public void failNext(String pathPart, int httpStatus) {
        synchronized (state) {
            failures.add(new Object[]{pathPart, httpStatus});
        }
    }

    /** One request: merged query/form/multipart parameters, the OAuth header's fields and an uploaded file. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>(), oauth = new HashMap<>();
        byte[] file;
        String fileName;

        String get(String key, String def) {
            return p.getOrDefault(key, def);
        }

        long num(String key, long def) {
            return p.containsKey(key) ? Long.parseLong(p.get(key)) : def;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (state) {
                for (Object[] f : failures) {
                    if (path.contains((String) f[0])) {
                        failures.remove(f);
                        throw failure(ex, (Integer) f[1]);
                    }
                }
                if (path.startsWith("/oauth/")) {
                    oauth(ex, r, path);
                } else if (path.startsWith("/1.1/")) {
                    send(ex, 200, JSON, rest(r, path.substring(5).replaceFirst("\\.json$", ""), base(ex)).toString());
                } else {
                    image(ex, path);
                }
            }
        } catch (ApiError e) {
            send(ex, e.status, JSON, ApiJson.error(e.code, e.getMessage()).toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, ApiJson.error(131, "Internal error").toString());
        } finally {
            ex.close();
        }
    }

    /** The error failNext asked for; 429 also carries the rate limit headers. */
    private static ApiError failure(HttpExchange ex, int status) {
        // Rate-limit headers are set here only when a failure was queued with status 429. The real
        // API sends x-rate-limit headers on ordinary responses too, so nothing else in this stub
        // reports a remaining budget.
        if (status == 429) {
            ex.getResponseHeaders().set("x-rate-limit-limit", "15");
            ex.getResponseHeaders().set("x-rate-limit-remaining", "0");
            ex.getResponseHeaders().set("x-rate-limit-reset", "" + (System.currentTimeMillis() / 1000 + 900));
        }
        return switch (status) {
            case 429 -> new ApiError(status, 88, "Rate limit exceeded");
            case 401 -> new ApiError(status, 89, "Invalid or expired token.");
            case 404 -> new ApiError(status, 34, "Sorry, that page does not exist.");
            case 503 -> new ApiError(status, 130, "Over capacity");
            default -> new ApiError(status, 131, "Internal error");
        };
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- request parsing

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) r.oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; the part with a filename (media[]) becomes the uploaded file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (file.find()) {
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                r.fileName = file.group(1);
            } else {
                r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- OAuth 1.0a

    private void oauth(HttpExchange ex, Req r, String path) throws IOException {
        switch (path) {
            case "/oauth/request_token" -> {
                // Any caller gets a request token, because the consumer key and the request
                // signature are not checked here. Twitter rejects an unknown consumer key or a bad
                // signature with 401.
                String token = "req" + UUID.randomUUID().toString().replace("-", "");
                String secret = UUID.randomUUID().toString().replace("-", "");
                requestTokens.put(token, new String[]{secret, r.oauth.getOrDefault("oauth_callback", r.get("oauth_callback", null)), null, null});
                send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authorize", "/oauth/authenticate" -> authorize(ex, r);
            case "/oauth/access_token" -> {
                String[] rt = requestTokens.get(Objects.toString(r.oauth.get("oauth_token"), ""));
                String verifier = r.oauth.getOrDefault("oauth_verifier", r.get("oauth_verifier", null));
                if (rt == null || rt[2] == null || !rt[2].equals(verifier)) {
                    send(ex, 401, "text/plain", "Invalid request token or oauth_verifier.");
                    return;
                }
                requestTokens.remove(r.oauth.get("oauth_token"));
                User u = state.user(Long.parseLong(rt[3]));
                send(ex, 200, "text/plain", "oauth_token=" + u.token + "&oauth_token_secret=" + u.tokenSecret
                        + "&user_id=" + u.id + "&screen_name=" + u.screenName);
            }
            default -> send(ex, 404, "text/plain", "Not found");
        }
    }

    /** Without screen_name: the sign-in form. With a known screen_name: 302 to the callback with oauth_token and oauth_verifier. */
    private void authorize(HttpExchange ex, Req r) throws IOException {
        String token = r.get("oauth_token", "");
        String[] rt = requestTokens.get(token);
        if (rt == null) {
            send(ex, 401, "text/html;charset=utf-8", "<html><body><p>Unknown or expired request token.</p></body></html>");
            return;
        }
        // Signing in needs only an existing screen name, with no password and no separate approval
        // step. Twitter's authorize page requires the account's login and a click to allow the
        // app.
        String name = r.get("screen_name", "");
        User u = state.user(name);
        if (u == null) {
            String msg = name.isEmpty() ? "" : "<p>No account named " + name.replaceAll("[<>&\"]", "") + ".</p>";
            send(ex, name.isEmpty() ? 200 : 403, "text/html;charset=utf-8", "<html><body><h1>Authorize app (Twitter API stand-in)</h1>" + msg
                    + "<form action=\"/oauth/authorize\" method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "Screen name: <input name=\"screen_name\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>");
            return;
        }
        rt[2] = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        rt[3] = "" + u.id;
        String callback = rt[1];
        ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token="
                + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&oauth_verifier=" + rt[2]);
        send(ex, 302, "text/html", "");
    }

    // ---- images

    /** /media/ID.ext[:size] serves an uploaded picture; /profile_images/ID/... and /profile_banners/ID/... a PNG in the user's colour. */
    private void image(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("^/media/(\\d+)\\.").matcher(path);
        Tweet t = m.find() ? state.tweet(Long.parseLong(m.group(1))) : null;
        if (t != null && t.picture != null) {
            send(ex, 200, t.pictureType.equals("jpg") ? "image/jpeg" : "image/" + t.pictureType, t.picture);
            return;
        }
        m = Pattern.compile("^/profile_(images|banners)/(\\d+)").matcher(path);
        if (!m.find() || state.user(Long.parseLong(m.group(2))) == null) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        // Profile images and banners are generated as a single solid colour derived from the user
        // id, not the picture the account uploaded as Twitter serves it.
        boolean banner = m.group(1).equals("banners");
        int w = banner ? 600 : 96, h = banner ? 200 : 96;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Long.hashCode(Long.parseLong(m.group(2)) * 2654435761L) & 0xFFFFFF);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    // ---- REST API v1.1

    private Object rest(Req r, String ep, String base) {
        // Only the presence of oauth_token is checked, and the token alone selects the user. The
        // OAuth signature, timestamp and nonce are ignored, whereas Twitter verifies the HMAC-SHA1
        // signature and answers 401 with code 32 when it does not match.
        if (!r.oauth.containsKey("oauth_token")) throw new ApiError(400, 215, "Bad Authentication data.");
        User me = state.userByToken(r.oauth.get("oauth_token"));
        if (me == null) throw new ApiError(401, 89, "Invalid or expired token.");
        ApiJson j = new ApiJson(state, me, base);
        Matcher idPath = Pattern.compile("^statuses/(show|destroy|retweet)/(\\d+)$").matcher(ep);
        if (idPath.find()) {
            long id = Long.parseLong(idPath.group(2));
            return switch (idPath.group(1)) {
                case "show" -> j.tweet(state.find(id));
                case "destroy" -> j.tweet(state.destroy(me, id));
                default -> j.tweet(state.retweet(me, id, new Date()));
            };
        }
        switch (ep) {
            case "account/verify_credentials":
                return j.user(me);
            case "users/show":
                return j.user(target(r, "user_id", "screen_name", me));
            case "users/lookup": {
                List<User> found = new ArrayList<>();
                // No upper bound on the number of ids or screen names is enforced here, while
                // Twitter's users/lookup takes at most 100 per request.
                for (String id : r.get("user_id", "").split(",")) if (!id.isEmpty() && state.user(Long.parseLong(id)) != null) found.add(state.user(Long.parseLong(id)));
                for (String n : r.get("screen_name", "").split(",")) if (!n.isEmpty() && state.user(n) != null) found.add(state.user(n));
                boolean asked = !r.get("user_id", "").isEmpty() || !r.get("screen_name", "").isEmpty();
                if (found.isEmpty() && asked) throw new ApiError(404, 17, "No user matches for specified terms.");
                return j.users(found);
            }
            case "users/search": {
                String q = r.get("q", "").toLowerCase(Locale.ROOT);
                int count = (int) Math.min(r.num("per_page", r.num("count", 20)), 20);
                List<User> found = state.users.values().stream().filter(u -> !q.isEmpty()
                        && (u.screenName.toLowerCase(Locale.ROOT).contains(q) || u.name.toLowerCase(Locale.ROOT).contains(q)))
                        .skip((r.num("page", 1) - 1) * count).limit(count).collect(Collectors.toList());
                return j.users(found);
            }
            case "statuses/home_timeline":
                return j.tweets(page(state.homeTimeline(me), t -> t.id, r, 20));
            case "statuses/mentions_timeline":
                return j.tweets(page(state.mentionsTimeline(me), t -> t.id, r, 20));
            case "statuses/user_timeline":
                return j.tweets(page(state.userTimeline(target(r, "user_id", "screen_name", me)), t -> t.id, r, 20));
            case "statuses/update":
            case "statuses/update_with_media": {
                // An empty status is the only update refused here. Twitter also rejects a status
                // over its length limit (code 186) and a duplicate of the user's own recent status
                // (code 187), both of which this stub accepts.
                if (r.get("status", "").isEmpty() && r.file == null) throw new ApiError(403, 170, "Missing required parameter: status.");
                Tweet t = state.post(me, r.get("status", ""), r.num("in_reply_to_status_id", -1), new Date());
                if (r.file != null) {
                    String name = Objects.toString(r.fileName, "").toLowerCase(Locale.ROOT);
                    t.picture = r.file;
                    t.pictureType = name.endsWith(".png") ? "png" : name.endsWith(".gif") ? "gif" : "jpg";
                }
                if (r.p.containsKey("lat") && r.p.containsKey("long")) {
                    t.lat = Double.parseDouble(r.get("lat", null));
                    t.lon = Double.parseDouble(r.get("long", null));
                }
                return j.tweet(t);
            }
            case "statuses/retweeters/ids": {
                List<Long> ids = state.retweetsOf(state.original(r.num("id", -1))).stream().map(t -> t.userId).collect(Collectors.toList());
                Collections.reverse(ids);
                return ApiJson.cursored("ids", ids, r.num("cursor", -1), (int) r.num("count", 100));
            }
            case "favorites/create":
                return j.tweet(state.like(me, r.num("id", -1)));
            case "favorites/destroy":
                return j.tweet(state.unlike(me, r.num("id", -1)));
            case "favorites/list":
                return j.tweets(page(state.favorites(target(r, "user_id", "screen_name", me)), t -> t.id, r, 20));
            case "search/tweets":
                return search(r, j);
            case "trends/available": {
                JSONArray a = new JSONArray();
                // Only the five fixed entries of PLACES are offered, far fewer than Twitter's real
                // list of trend locations.
                for (Object[] p : PLACES) a.put(place(p));
                return a;
            }
            case "trends/place":
                return trends(r, base);
            case "friends/ids": {
                List<Long> ids = new ArrayList<>(target(r, "user_id", "screen_name", me).following);
                Collections.reverse(ids);
                return ApiJson.cursored("ids", ids, r.num("cursor", -1), (int) r.num("count", 5000));
            }
            case "followers/ids": {
                List<Long> ids = state.followers(target(r, "user_id", "screen_name", me)).stream().map(u -> u.id).collect(Collectors.toList());
                Collections.reverse(ids);
                return ApiJson.cursored("ids", ids, r.num("cursor", -1), (int) r.num("count", 5000));
            }
            case "friendships/create": {
                User t = target(r, "user_id", "screen_name", null);
                state.follow(me, t);
                return j.user(t);
            }
            case "friendships/destroy": {
                User t = target(r, "user_id", "screen_name", null);
                me.following.remove(t.id);
                return j.user(t);
            }
            case "friendships/show": {
                User s = target(r, "source_id", "source_screen_name", me), t = target(r, "target_id", "target_screen_name", null);
                // blocking, muting and notifications_enabled are always false here, whereas
                // Twitter reports the actual block, mute and notification state between the two
                // accounts.
                return ApiJson.obj("relationship", ApiJson.obj(
                        "source", ApiJson.obj("id", s.id, "id_str", "" + s.id, "screen_name", s.screenName, "following", s.following.contains(t.id),
                                "followed_by", t.following.contains(s.id), "can_dm", t.following.contains(s.id), "blocking", false, "muting", false,
                                "notifications_enabled", false, "want_retweets", true),
                        "target", ApiJson.obj("id", t.id, "id_str", "" + t.id, "screen_name", t.screenName, "following", t.following.contains(s.id),
                                "followed_by", s.following.contains(t.id))));
            }
            case "lists/list":
                return new JSONArray(j.lists(state.listsOf(target(r, "user_id", "screen_name", me), me)));
            case "lists/memberships": {
                List<UserList> ls = state.memberships(target(r, "user_id", "screen_name", me), me);
                if ("true".equals(r.get("filter_to_owned_lists", ""))) ls.removeIf(l -> l.ownerId != me.id);
                return ApiJson.cursored("lists", j.lists(ls), r.num("cursor", -1), (int) r.num("count", 20));
            }
            case "lists/statuses": {
                UserList l = state.list(r.num("list_id", -1), me);
                return j.tweets(page(state.newestFirst(t -> l.members.contains(t.userId)), t -> t.id, r, 20));
            }
            case "lists/members": {
                List<Long> ids = new ArrayList<>(state.list(r.num("list_id", -1), me).members);
                Collections.reverse(ids);
                List<JSONObject> us = ids.stream().map(id -> j.user(state.user(id))).collect(Collectors.toList());
                return ApiJson.cursored("users", us, r.num("cursor", -1), (int) r.num("count", 20));
            }
            case "lists/create":
                return j.list(state.addList(me, listName(r.get("name", "")), !"private".equals(r.get("mode", "public")), r.get("description", "")));
            case "lists/update": {
                UserList l = state.ownList(r.num("list_id", -1), me);
                l.name = listName(r.get("name", l.name));
                l.description = r.get("description", l.description);
                if (r.p.containsKey("mode")) l.isPublic = !"private".equals(r.get("mode", null));
                return j.list(l);
            }
            case "lists/destroy": {
                UserList l = state.ownList(r.num("list_id", -1), me);
                state.lists.remove(l.id);
                return j.list(l);
            }
            case "lists/members/create":
            case "lists/members/destroy": {
                UserList l = state.ownList(r.num("list_id", -1), me);
                User u = target(r, "user_id", "screen_name", null);
                if (ep.endsWith("create")) l.members.add(u.id);
                else l.members.remove(u.id);
                return j.list(l);
            }
            case "direct_messages":
            case "direct_messages/sent": {
                boolean sent = ep.endsWith("sent");
                List<Message> ms = state.messages.descendingMap().values().stream()
                        .filter(m -> (sent ? m.senderId : m.recipientId) == me.id).collect(Collectors.toList());
                JSONArray a = new JSONArray();
                for (Message m : page(ms, m -> m.id, r, 20)) a.put(j.message(m));
                return a;
            }
            case "direct_messages/new":
                return j.message(state.sendMessage(me, target(r, "user_id", "screen_name", null), r.get("text", ""), new Date()));
            case "direct_messages/destroy":
                return j.message(state.destroyMessage(me, r.num("id", -1)));
            default:
                throw new ApiError(404, 34, "Sorry, that page does not exist.");
        }
    }

    /** The user named by the id or screen name parameter, else def; an unknown user (or none at all) is 404/50. */
    private User target(Req r, String idKey, String nameKey, User def) {
        User u = r.p.containsKey(idKey) ? state.user(r.num(idKey, -1)) : r.p.containsKey(nameKey) ? state.user(r.get(nameKey, "")) : def;
        if (u == null) throw new ApiError(404, 50, "User not found.");
        return u;
    }

    /** A list name the API takes: 1 to 25 characters, else 403/38. */
    private static String listName(String name) {
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 25) throw new ApiError(403, 38, "name parameter is missing or too long.");
        return name;
    }

    /** Paging of a newest-first list: since_id exclusive, max_id inclusive, page and count (at most 200). */
    private static <T> List<T> page(List<T> items, ToLongFunction<T> id, Req r, int defCount) {
        long since = r.num("since_id", -1), max = r.num("max_id", Long.MAX_VALUE);
        int count = (int) Math.min(r.num("count", defCount), 200);
        return items.stream().filter(t -> id.applyAsLong(t) > since && id.applyAsLong(t) <= max)
                .skip((r.num("page", 1) - 1) * count).limit(count).collect(Collectors.toList());
    }

    private JSONObject search(Req r, ApiJson j) {
        String q = r.get("q", "");
        if (q.isBlank()) throw new ApiError(400, 25, "Query parameters are missing.");
        int count = (int) Math.min(r.num("count", 15), 100);
        long since = r.num("since_id", -1), max = r.num("max_id", Long.MAX_VALUE);
        List<Tweet> all = state.search(q).stream().filter(t -> t.id > since && t.id <= max).collect(Collectors.toList());
        List<Tweet> found = all.subList(0, Math.min(count, all.size()));
        String enc = URLEncoder.encode(q, StandardCharsets.UTF_8);
        long maxId = found.isEmpty() ? r.num("since_id", 0) : found.get(0).id;
        // completed_in is a fixed 0.001 here rather than the measured query time that Twitter
        // reports.
        JSONObject meta = ApiJson.obj("completed_in", 0.001, "max_id", maxId, "max_id_str", "" + maxId,
                "since_id", r.num("since_id", 0), "since_id_str", "" + r.num("since_id", 0), "query", enc, "count", count,
                "refresh_url", "?since_id=" + maxId + "&q=" + enc + "&include_entities=1");
        if (all.size() > count) {
            try {
                meta.put("next_results", "?max_id=" + (found.get(count - 1).id - 1) + "&q=" + enc + "&count=" + count + "&include_entities=1");
            } catch (twitter4j.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return ApiJson.obj("statuses", j.tweets(found), "search_metadata", meta);
    }

    private static JSONObject place(Object[] p) {
        return ApiJson.obj("name", p[1], "woeid", p[0], "placeType", ApiJson.obj("code", p[2], "name", p[3]),
                "country", p[4], "countryCode", p[5], "parentid", p[6]);
    }

    /** trends/place: hashtags counted over recent tweets by users whose location names the place (all users for Worldwide). */
    private JSONArray trends(Req r, String base) {
        long woeid = r.num("id", -1);
        Object[] p = Arrays.stream(PLACES).filter(x -> ((Integer) x[0]) == woeid).findFirst()
                .orElseThrow(() -> new ApiError(404, 34, "Sorry, that page does not exist."));
        JSONArray trends = new JSONArray();
        for (String name : state.trends(woeid == 1 ? null : (String) p[1])) {
            String query = URLEncoder.encode(name, StandardCharsets.UTF_8);
            trends.put(ApiJson.obj("name", name, "query", query, "url", base + "/search?q=" + query, "promoted_content", null, "tweet_volume", null));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = f.format(new Date());
        return new JSONArray().put(ApiJson.obj("trends", trends, "as_of", now, "created_at", now,
                "locations", new JSONArray().put(ApiJson.obj("name", p[1], "woeid", p[0]))));
    }
}
