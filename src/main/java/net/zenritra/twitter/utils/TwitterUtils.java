package net.zenritra.twitter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Stored accounts: the access tokens in the order they were added, and the index of the current one.
 * Tokens are kept serialized so that the user id and screen name survive with them.
 */
public class TwitterUtils {

    private static final String PREFS_NAME = "twitter_accounts";
    private static final String KEY_ACCESS_TOKENS = "access_tokens";
    private static final String KEY_CURRENT_USER_INDEX = "current_user_index";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    public static int getAccountCount(Context context) {
        return loadAccessTokens(context).size();
    }

    /**
     * 0 when no account is stored, 1 otherwise.
     */
    public static int getLoginState(Context context) {
        return getAccountCount(context) == 0 ? 0 : 1;
    }

    public static AccessToken getAccessToken(Context context, int index) {
        return loadAccessTokens(context).get(index);
    }

    public static AccessToken getCurrentAccessToken(Context context) {
        return getAccessToken(context, getCurrentUserIndex(context));
    }

    /**
     * Appends the token after the stored ones. The current index is left to the caller.
     */
    public static void addAccessToken(Context context, AccessToken accessToken) {
        ArrayList<AccessToken> tokens = loadAccessTokens(context);
        tokens.add(accessToken);
        saveAccessTokens(context, tokens);
    }

    /**
     * Later tokens move down one place. The current index is not touched: DrawerFragment adjusts it.
     */
    public static void removeAccessToken(Context context, int index) {
        ArrayList<AccessToken> tokens = loadAccessTokens(context);
        tokens.remove(index);
        saveAccessTokens(context, tokens);
    }

    public static int getCurrentUserIndex(Context context) {
        return prefs(context).getInt(KEY_CURRENT_USER_INDEX, 0);
    }

    public static void setCurrentUserIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_CURRENT_USER_INDEX, index).apply();
    }

    /**
     * A Twitter for the account at index. The server comes from twitter4j's configuration.
     */
    public static Twitter getTwitter(Context context, int index) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        twitter.setOAuthAccessToken(getAccessToken(context, index));
        return twitter;
    }

    public static Twitter getCurrentTwitter(Context context) {
        return getTwitter(context, getCurrentUserIndex(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<AccessToken> loadAccessTokens(Context context) {
        String encoded = prefs(context).getString(KEY_ACCESS_TOKENS, null);
        if (encoded == null) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            return (ArrayList<AccessToken>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.log(e);
            return new ArrayList<>();
        }
    }

    private static void saveAccessTokens(Context context, ArrayList<AccessToken> tokens) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(tokens);
        } catch (IOException e) {
            Logger.log(e);
            return;
        }
        prefs(context).edit()
                .putString(KEY_ACCESS_TOKENS, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                .apply();
    }
}
