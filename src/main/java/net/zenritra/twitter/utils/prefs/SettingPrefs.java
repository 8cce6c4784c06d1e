/*
 * Reads and writes each app setting as a single key in one private SharedPreferences file, with a
 * getter and a setter for each setting. Nothing is cached: every getter reads from the preferences
 * again. Every setter saves with apply, so the next getter sees the new value at once while the
 * write to disk finishes in the background.
 */
package net.zenritra.twitter.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, stored in the "settings" preferences file. Each getter returns the default
 * a new user gets until the setting is changed.
 */
public class SettingPrefs {
    /**
     * Every getter and setter uses this file name. Changing it would leave the stored settings
     * behind in the old file, and every setting would fall back to its default.
     */
    private static final String PREFS_NAME = "settings";
    /**
     * These key names are what is stored. Renaming one makes existing users lose that setting and
     * get its default back.
     */
    private static final String KEY_USE_DARK_THEME = "use_dark_theme";
    private static final String KEY_SHOW_SHORTCUT = "show_shortcut";
    private static final String KEY_INLINE_PREVIEW = "inline_preview";
    private static final String KEY_TWEET_TEXT_SIZE = "tweet_text_size";
    private static final String KEY_REFRESH_WHEN_APP_OPENS = "refresh_when_app_opens";
    private static final String KEY_SCROLL_TO_TOP_AFTER_REFRESH = "scroll_to_top_after_refresh";

    /**
     * MODE_PRIVATE keeps the file to this app. getSharedPreferences returns the same object for
     * the same name, so fetching it on every call does not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isUseDarkTheme(Context context) {
        // False until the user turns it on, so the dark theme is off on a fresh install.
        return prefs(context).getBoolean(KEY_USE_DARK_THEME, false);
    }

    public static void setUseDarkTheme(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_USE_DARK_THEME, value).apply();
    }

    public static boolean isShowShortcut(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_SHORTCUT, true);
    }

    public static void setShowShortcut(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_SHOW_SHORTCUT, value).apply();
    }

    public static boolean isInlinePreview(Context context) {
        return prefs(context).getBoolean(KEY_INLINE_PREVIEW, true);
    }

    public static void setInlinePreview(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_INLINE_PREVIEW, value).apply();
    }

    /**
     * Tweet text size in sp: one of 12, 13, 14, 16 or 18.
     */
    public static int getTweetTextSize(Context context) {
        // Returns 14 until a size is saved. setTweetTextSize stores whatever int it is given, so
        // only its callers keep the value among the listed sizes.
        return prefs(context).getInt(KEY_TWEET_TEXT_SIZE, 14);
    }

    public static void setTweetTextSize(Context context, int size) {
        prefs(context).edit().putInt(KEY_TWEET_TEXT_SIZE, size).apply();
    }

    public static boolean isRefreshWhenAppOpens(Context context) {
        return prefs(context).getBoolean(KEY_REFRESH_WHEN_APP_OPENS, true);
    }

    public static void setRefreshWhenAppOpens(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_REFRESH_WHEN_APP_OPENS, value).apply();
    }

    public static boolean isScrollToTopAfterRefresh(Context context) {
        return prefs(context).getBoolean(KEY_SCROLL_TO_TOP_AFTER_REFRESH, true);
    }

    public static void setScrollToTopAfterRefresh(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_SCROLL_TO_TOP_AFTER_REFRESH, value).apply();
    }
}
