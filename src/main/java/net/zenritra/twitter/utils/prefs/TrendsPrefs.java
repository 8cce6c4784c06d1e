package net.zenritra.twitter.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import net.zenritra.twitter.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import twitter4j.Trends;

/**
 * The trends location chosen by the user and, per location, the last trends loaded (serialized
 * into a Base64 string).
 */
public class TrendsPrefs {
    private static final String PREFS_NAME = "trends";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_LOCATION_NAME = "location_name";
    private static final String KEY_TRENDS_PREFIX = "trends_";

    /** WOEID of the whole world, used until the user picks a location. */
    private static final int WORLDWIDE_ID = 1;
    private static final String WORLDWIDE_NAME = "Worldwide";

    public static int getLocationId(Context context) {
        return getPrefs(context).getInt(KEY_LOCATION_ID, WORLDWIDE_ID);
    }

    public static String getLocationName(Context context) {
        return getPrefs(context).getString(KEY_LOCATION_NAME, WORLDWIDE_NAME);
    }

    public static void setLocation(Context context, int woeid, String name) {
        getPrefs(context).edit()
                .putInt(KEY_LOCATION_ID, woeid)
                .putString(KEY_LOCATION_NAME, name)
                .apply();
    }

    /**
     * Keeps the trends as the fallback for the given location, replacing older ones.
     */
    public static void saveTrends(Context context, Trends trends, int woeid) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(trends);
        } catch (IOException e) {
            Logger.log(e);
            return;
        }
        getPrefs(context).edit()
                .putString(KEY_TRENDS_PREFIX + woeid, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                .apply();
    }

    /**
     * @return the trends last saved for the location, or null when none are saved.
     */
    public static Trends getTrends(Context context, int woeid) {
        final String encoded = getPrefs(context).getString(KEY_TRENDS_PREFIX + woeid, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return (Trends) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.log(e);
            return null;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
