/*
 * Keeps one interstitial ad loaded and shows it at most once per showInterval calls of
 * showAdIfDue, as a process-wide singleton. The constructor requests the first ad and requests
 * another each time an ad is closed.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

class InterstitialAdManager {
    /**
     * Created by the first getInstance call. Later calls return the same instance and ignore their
     * arguments.
     */
    private static InterstitialAdManager instance;
    private final InterstitialAd interstitialAd;
    private static final String TAG = InterstitialAdManager.class.getName();
    private int adCounter;
    private int showInterval;

    InterstitialAdManager(Activity activity, int adInterval) {
        interstitialAd = new InterstitialAd(activity);
        showInterval = adInterval;
        // The counter starts at the interval, so the first showAdIfDue call shows an ad if one is
        // loaded.
        setAdCounter(adInterval);
        // Define interstitialAd setting
        interstitialAd.setAdUnitId(activity.getString(R.string.AdMob_Interstitial));
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load another ad
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void V() {
                super.V();
            }

        });
    }

    public static InterstitialAdManager getInstance(Activity activity, int adInterval){
        if (instance == null) {
            instance = new InterstitialAdManager(activity, adInterval);
        }
        return instance;
    }

    Boolean isAdReady(){
        return interstitialAd.isLoaded();
    }

    void setAdCounter(int adCount){
        this.adCounter = adCount;
    }

    void setShowInterval(int adInterval) {
        this.showInterval = adInterval;
    }

    /**
     * With an interval of 3, the first call shows an ad and resets the counter to 1, the next two
     * calls raise it to 2 and 3, and the fourth call shows again. If an ad is due but none is
     * loaded, the counter is left unchanged, so every later call retries.
     */
    void showAdIfDue(){
        if (adCounter >= showInterval) {
            if (interstitialAd.isLoaded()) {		// Show Interstitial ads if available
                interstitialAd.show();
                adCounter = 1;
            }
            else Log.d(TAG,"myInterstitalAd:No Ads available to show");
        } else {
            adCounter ++;
        }
    }
}
