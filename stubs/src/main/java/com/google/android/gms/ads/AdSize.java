// Stand-in for the Google Mobile Ads SDK (the real SDK is not available): it shows no ad.
package com.google.android.gms.ads;

/**
 * Size of a banner ad in dp.
 */
public final class AdSize {
    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
