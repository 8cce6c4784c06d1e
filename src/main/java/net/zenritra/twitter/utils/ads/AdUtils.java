package net.zenritra.twitter.utils.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;

/**
 * Whether ads are shown, and the requests for them. Ads stay on until the remove-ads purchase
 * turns them off.
 */
public class AdUtils {
    private static final String PREFS_NAME = "ads";
    private static final String KEY_ADS_ENABLED = "ads_enabled";

    public static boolean isAdsEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_ADS_ENABLED, true);
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
