/*
 * Shows an app-open ad each time the whole process comes back to the foreground. The constructor
 * registers this object for per-activity callbacks, which keep currentActivity set to the activity
 * last started or resumed. It also registers it as a process lifecycle observer, whose ON_START
 * calls showAdIfAvailable. An ad is loaded ahead of time into appOpenAd and stays usable for four
 * hours from loadTime. After it is dismissed or fails to show, it is cleared and a new load
 * starts.
 */
package net.gallatia.ozlotto;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements	LifecycleObserver, Application.ActivityLifecycleCallbacks {
	private Activity currentActivity;
	private AppOpenAd appOpenAd = null;
	/**
	 * Static, so every instance shares it; it is set only once the SDK reports the ad on screen.
	 */
	private static boolean isShowingAd = false;
	/**
	 * Epoch milliseconds of the last successful load; 0 until one succeeds.
	 */
	private long loadTime = 0;
	private final MyApp application;

	public AppOpenManager(MyApp myApp) {
		this.application = myApp;
		application.registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
	}

	private AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * An ad loaded at time T stays valid until T + 14,400,000 ms. With loadTime still 0 the
	 * difference is the whole epoch time, so the check fails.
	 */
	private boolean wasLoadTimeLessThanNHoursAgo() {
		long dateDifferent = (new Date()).getTime() - loadTime;
		long nunMilliSeconds = 1000 * 60 * 60 * 4;
		return dateDifferent < (nunMilliSeconds);
	}

	public void loadAd() {
		String AD_UNIT_ID = application.getString(R.string.AdMob_Open_ID);
		// A still-valid ad is kept, so repeated calls do not replace it; an expired one falls
		// through and is reloaded.
		if (isAdAvailable()) {
			return;
		}
		AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull AppOpenAd ad) {
				appOpenAd = ad;
				loadTime = (new Date()).getTime();
			}
			// A failed load leaves appOpenAd as it was; the else branch of showAdIfAvailable tries
			// again on the next foregrounding.
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {}
		};

		AdRequest request = buildAdRequest();
		AppOpenAd.load(
				application, AD_UNIT_ID, request,
				AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
	}

	public boolean isAdAvailable() {
		return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
	}

	public void showAdIfAvailable() {
		// When no fresh ad exists a load is started, so a later foregrounding can show it.
		if (!isShowingAd && isAdAvailable()) {
			FullScreenContentCallback fullScreenContentCallback =
					new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							appOpenAd = null;
							isShowingAd = false;
							loadAd();
						}
						@Override
						public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
							// The failed ad is dropped, as a dismissed one is, and a new one is requested.
							appOpenAd = null;
							loadAd();
						}

						@Override
						public void onAdShowedFullScreenContent() {
							isShowingAd = true;
						}
					};
			appOpenAd.show(currentActivity, fullScreenContentCallback);

		} 
		else {
			loadAd();
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivityDestroyed(Activity activity) {
		currentActivity = null;
	}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	/**
	 * Fires when the process as a whole moves to the foreground, not on each switch between
	 * activities.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		showAdIfAvailable();
	}
}
