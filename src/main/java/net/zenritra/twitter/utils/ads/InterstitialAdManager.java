package net.zenritra.twitter.utils.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one preloaded interstitial ad, shown when the user switches accounts.
 */
public class InterstitialAdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static InterstitialAdManager instance;

    /** Null until a load fills an ad, and again once it has been shown. */
    private InterstitialAd interstitialAd;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        InterstitialAd.load(activity, AD_UNIT_ID, AdUtils.createAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded ad and runs onClosed once it is closed or fails to show. With no ad
     * loaded, onClosed runs at once.
     */
    public void showAd(Activity activity, Runnable onClosed) {
        final InterstitialAd ad = interstitialAd;
        if (ad == null) {
            onClosed.run();
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onClosed.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                onClosed.run();
            }
        });
        ad.show(activity);
    }
}
