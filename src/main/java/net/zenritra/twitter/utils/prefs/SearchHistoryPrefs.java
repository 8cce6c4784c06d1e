package net.zenritra.twitter.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import net.zenritra.twitter.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Search keywords entered by the user, newest first, kept as a JSON array in SharedPreferences.
 */
public class SearchHistoryPrefs {
    private static final String PREFS_NAME = "search_history";
    private static final String KEY_HISTORIES = "histories";

    /**
     * @return the stored keywords, newest first. Empty when none are stored.
     */
    public static ArrayList<String> getHistories(Context context) {
        final ArrayList<String> histories = new ArrayList<>();
        try {
            final JSONArray array = new JSONArray(getPrefs(context).getString(KEY_HISTORIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                histories.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.log(e);
        }
        return histories;
    }

    /**
     * Puts the keyword at the top. A keyword already stored is moved there, not added twice.
     */
    public static void addHistory(Context context, String keyword) {
        final ArrayList<String> histories = getHistories(context);
        histories.remove(keyword);
        histories.add(0, keyword);
        saveHistories(context, histories);
    }

    public static void removeHistory(Context context, String keyword) {
        final ArrayList<String> histories = getHistories(context);
        histories.remove(keyword);
        saveHistories(context, histories);
    }

    private static void saveHistories(Context context, ArrayList<String> histories) {
        getPrefs(context).edit().putString(KEY_HISTORIES, new JSONArray(histories).toString()).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
