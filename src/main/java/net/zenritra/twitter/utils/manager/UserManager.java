package net.zenritra.twitter.utils.manager;

import android.content.Context;

import net.zenritra.twitter.utils.TwitterUtils;
import net.zenritra.twitter.utils.UserCacheUtils;

import rx.Observable;

import twitter4j.User;

/**
 * Loads the users of the current account. One instance exists per current account; callers drop it
 * with clearInstance when the account changes. Every loaded user is written to UserCacheUtils.
 */
public class UserManager {

    private static UserManager instance;

    private final Context context;
    private final long userId;
    private volatile User user;

    private UserManager(Context context) {
        this.context = context;
        this.userId = TwitterUtils.getCurrentAccessToken(context).getUserId();
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * The current account's user id.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * The current account's user. With forceReload false, a user already loaded by this instance
     * is returned without a request.
     */
    public Observable<User> loadUser(boolean forceReload) {
        User loaded = user;
        if (!forceReload && loaded != null) {
            return Observable.just(loaded);
        }
        return fetchUser(userId).doOnNext(u -> user = u);
    }

    /**
     * Fetches the user with the current account, resubscribing up to retryCount times on failure.
     */
    public Observable<User> loadUserById(long id, int retryCount) {
        return fetchUser(id).retry(retryCount);
    }

    private Observable<User> fetchUser(long id) {
        return Observable.fromCallable(() -> {
            User fetched = TwitterUtils.getCurrentTwitter(context).showUser(id);
            UserCacheUtils.saveUser(context, fetched);
            return fetched;
        });
    }
}
