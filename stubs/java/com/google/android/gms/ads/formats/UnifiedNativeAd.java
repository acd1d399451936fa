// Stand-in for Google Mobile Ads' UnifiedNativeAd: ads cannot be had here; a blank native ad,
// every asset null, under the short names the app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {

    /**
     * destroy.
     */
    public void a() {
    }

    /**
     * getAdvertiser.
     */
    public String b() {
        return null;
    }

    /**
     * getBody.
     */
    public String c() {
        return null;
    }

    /**
     * getCallToAction.
     */
    public String d() {
        return null;
    }

    /**
     * getHeadline.
     */
    public String e() {
        return null;
    }

    /**
     * getIcon.
     */
    public Image f() {
        return null;
    }

    /**
     * getMediaContent.
     */
    public MediaContent h() {
        return null;
    }

    /**
     * getPrice.
     */
    public String i() {
        return null;
    }

    /**
     * getStarRating.
     */
    public Double j() {
        return null;
    }

    /**
     * getStore.
     */
    public String k() {
        return null;
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {

        /**
         * getDrawable.
         */
        public abstract Drawable a();
    }
}
