// Stand-in for Google Mobile Ads' AdListener: ads cannot be had here; the events the app
// overrides, under the names it uses.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * An interstitial was closed.
     */
    public void onAdClosed() {
    }

    /**
     * Never called here: every load succeeds.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Overridden by the app only to call up; the stand-in never calls it.
     */
    public void V() {
    }
}
