// Stand-in for the Google Mobile Ads SDK (the real SDK is not available): it shows no ad.
package com.google.android.gms.ads;

/**
 * Why an ad could not be loaded.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
