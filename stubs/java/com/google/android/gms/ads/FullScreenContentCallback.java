// Stand-in for Google Mobile Ads' FullScreenContentCallback: ads cannot be had here; the events
// of a full-screen ad, which the stand-in's app-open ad calls.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
