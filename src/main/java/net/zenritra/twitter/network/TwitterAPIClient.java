/*
 * Provides one object per account through which each Twitter REST call is made as a deferred rx
 * source. Each method puts its twitter4j call inside a fromCallable lambda, so no request is sent
 * until something subscribes, and every new subscription sends the request again. The blocking
 * call runs on whatever scheduler the caller subscribes on. The only shared state is the Twitter
 * instance fixed at construction. The two OAuth steps return Single, and every other method
 * returns an Observable that emits one item or the error.
 */
package net.zenritra.twitter.network;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenritra.twitter.utils.TwitterUtils;

import rx.Observable;
import rx.Single;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.Location;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Relationship;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Wraps twitter4j calls as rx types. Each call runs when subscribed and delivers its result, or
 * the TwitterException as an error.
 */
public class TwitterAPIClient {

    /**
     * Sent as the OAuth callback each time a request token is asked for.
     */
    private static final String CALLBACK_URL = "true://callback";

    /**
     * Fixed for the life of this client, so every call acts as the same account even after the
     * current account changes.
     */
    private final Twitter twitter;

    /**
     * Uses the current account.
     */
    public TwitterAPIClient(Context context) {
        // The current account is read once, here, so a client made before an account switch keeps
        // using the old account.
        this(TwitterUtils.getCurrentTwitter(context));
    }

    public TwitterAPIClient(Twitter twitter) {
        this.twitter = twitter;
    }

    /* ---------- OAuth ---------- */

    public Single<RequestToken> getOAuthRequestToken() {
        // First login step: the request token it emits is what getOAuthAccessToken needs later,
        // together with the verifier.
        return Single.fromCallable(() -> twitter.getOAuthRequestToken(CALLBACK_URL));
    }

    public Single<AccessToken> getOAuthAccessToken(RequestToken requestToken, String verifier) {
        return Single.fromCallable(() -> twitter.getOAuthAccessToken(requestToken, verifier));
    }

    /* ---------- Timelines ---------- */

    public Observable<ResponseList<Status>> getHomeTimeline(Paging paging) {
        // The Paging object is captured by reference, so changes the caller makes to it before
        // subscribing are what get sent.
        return Observable.fromCallable(() -> twitter.getHomeTimeline(paging));
    }

    public Observable<ResponseList<Status>> getMentionsTimeline(Paging paging) {
        return Observable.fromCallable(() -> twitter.getMentionsTimeline(paging));
    }

    public Observable<ResponseList<Status>> getUserTimeline(long userId, Paging paging) {
        return Observable.fromCallable(() -> twitter.getUserTimeline(userId, paging));
    }

    public Observable<ResponseList<Status>> getFavorites(long userId, Paging paging) {
        return Observable.fromCallable(() -> twitter.getFavorites(userId, paging));
    }

    /* ---------- Tweets ---------- */

    public Observable<Status> getStatus(long statusId) {
        return Observable.fromCallable(() -> twitter.showStatus(statusId));
    }

    public Observable<Status> updateStatus(StatusUpdate statusUpdate) {
        return Observable.fromCallable(() -> twitter.updateStatus(statusUpdate));
    }

    /**
     * Posts through statuses/update_with_media, which carries one picture: the first path.
     */
    public Observable<Status> updateStatusWithMedia(StatusUpdate statusUpdate, List<String> mediaPaths) {
        return Observable.fromCallable(() -> {
            // This runs at subscribe time and sets the media on the caller's own StatusUpdate
            // object. An empty list throws IndexOutOfBoundsException inside the callable, so it
            // reaches the subscriber as the error.
            statusUpdate.setMedia(new File(mediaPaths.get(0)));
            return twitter.updateStatus(statusUpdate);
        });
    }

    public Observable<Status> createFavorite(long statusId) {
        return Observable.fromCallable(() -> twitter.createFavorite(statusId));
    }

    public Observable<Status> destroyFavorite(long statusId) {
        return Observable.fromCallable(() -> twitter.destroyFavorite(statusId));
    }

    public Observable<Status> retweet(long statusId) {
        return Observable.fromCallable(() -> twitter.retweetStatus(statusId));
    }

    /**
     * Deletes the account's retweet of status and emits the deleted retweet. When status is the
     * account's own retweet it is deleted itself; otherwise the retweet id comes from
     * getCurrentUserRetweetId, re-read from the original tweet when the given copy lacks it.
     */
    public Observable<Status> destroyRetweet(Status status) {
        return Observable.fromCallable(() -> {
            long retweetId;
            // Example: if our retweet 200 of tweet 100 is passed in, 200 is deleted directly, with
            // no extra request.
            if (status.isRetweet() && status.getUser().getId() == twitter.getId()) {
                retweetId = status.getId();
            } else {
                retweetId = status.getCurrentUserRetweetId();
                // -1 means the copy carries no retweet id of ours, so the original is fetched
                // again for the server's current value.
                if (retweetId == -1) {
                    // For someone else's retweet, the original's id is used, because our retweet
                    // belongs to the original and not to that copy.
                    long originalId = status.isRetweet() ? status.getRetweetedStatus().getId() : status.getId();
                    retweetId = twitter.showStatus(originalId).getCurrentUserRetweetId();
                }
            }
            // Emits the deleted retweet as the server returns it.
            return twitter.destroyStatus(retweetId);
        });
    }

    /**
     * The status and the tweets it replies to, newest first, at most count of them.
     */
    public Observable<List<Status>> getConversation(long statusId, int count) {
        return Observable.fromCallable(() -> {
            List<Status> statuses = new ArrayList<>();
            long id = statusId;
            // Each pass costs one showStatus request and follows the reply link one step up. A
            // getInReplyToStatusId of -1 marks the top of the thread. Example: with count 3,
            // starting at D, where D replies to C, C to B and B to A, the result is D, C, B, and A
            // is never fetched. A count of 0 or less gives an empty list. If any step fails, the
            // tweets gathered so far are dropped and only the error is delivered.
            while (id != -1 && statuses.size() < count) {
                Status status = twitter.showStatus(id);
                statuses.add(status);
                id = status.getInReplyToStatusId();
            }
            return statuses;
        });
    }

    /* ---------- Users ---------- */

    public Observable<IDs> getFriendsIDs(long userId, long cursor, int count) {
        // To page through the ids, pass the cursor reported by the previous IDs result.
        return Observable.fromCallable(() -> twitter.getFriendsIDs(userId, cursor, count));
    }

    public Observable<IDs> getFollowersIDs(long userId, long cursor, int count) {
        return Observable.fromCallable(() -> twitter.getFollowersIDs(userId, cursor, count));
    }

    public Observable<IDs> getRetweeterIds(long statusId, long cursor, int count) {
        // twitter4j takes count before cursor here, the reverse of this method's own parameter
        // order.
        return Observable.fromCallable(() -> twitter.getRetweeterIds(statusId, count, cursor));
    }

    public Observable<ResponseList<User>> lookupUsers(long[] userIds) {
        return Observable.fromCallable(() -> twitter.lookupUsers(userIds));
    }

    public Observable<User> showUser(long userId) {
        return Observable.fromCallable(() -> twitter.showUser(userId));
    }

    public Observable<Relationship> showFriendship(long sourceId, long targetId) {
        return Observable.fromCallable(() -> twitter.showFriendship(sourceId, targetId));
    }

    public Observable<User> createFriendship(long userId) {
        return Observable.fromCallable(() -> twitter.createFriendship(userId));
    }

    public Observable<User> destroyFriendship(long userId) {
        return Observable.fromCallable(() -> twitter.destroyFriendship(userId));
    }

    /* ---------- Search and trends ---------- */

    public Observable<QueryResult> search(Query query) {
        return Observable.fromCallable(() -> twitter.search(query));
    }

    /**
     * The first page of users matching query.
     */
    public Observable<ResponseList<User>> searchUsers(String query) {
        // Page numbers start at 1, so only one page of results is ever requested.
        return Observable.fromCallable(() -> twitter.searchUsers(query, 1));
    }

    public Observable<Trends> getTrends(int woeid) {
        // woeid selects the place; getAvailableTrends lists the locations that can be passed here.
        return Observable.fromCallable(() -> twitter.getPlaceTrends(woeid));
    }

    public Observable<ResponseList<Location>> getAvailableTrends() {
        return Observable.fromCallable(() -> twitter.getAvailableTrends());
    }

    /* ---------- Direct messages ---------- */

    public Observable<ResponseList<DirectMessage>> getDirectMessages(Paging paging) {
        return Observable.fromCallable(() -> twitter.getDirectMessages(paging));
    }

    public Observable<ResponseList<DirectMessage>> getSentDirectMessages(Paging paging) {
        return Observable.fromCallable(() -> twitter.getSentDirectMessages(paging));
    }

    public Observable<DirectMessage> sendDirectMessage(long userId, String text) {
        return Observable.fromCallable(() -> twitter.sendDirectMessage(userId, text));
    }

    public Observable<DirectMessage> destroyDirectMessage(long messageId) {
        return Observable.fromCallable(() -> twitter.destroyDirectMessage(messageId));
    }
}
