// Stand-in for the Google Mobile Ads SDK (the real SDK is not available): it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view. No ad is ever filled, so it stays an empty view of no height.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // No ad is ever filled, so the view stays empty.
    }

    public void pause() {
        // Nothing is playing.
    }

    public void resume() {
        // Nothing is playing.
    }

    public void destroy() {
        // Nothing is held.
    }
}
