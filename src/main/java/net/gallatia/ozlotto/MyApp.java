package net.gallatia.ozlotto;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;

/**
 * The application: the one store of settings, the screen and ball sizes the fragments lay out
 * with, and the title of the tab that the refresh action reloads.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private String currentTab;
    private String screenSize = "medium";

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Shows an app-open ad whenever the process comes to the foreground.
        new AppOpenManager(this);
    }

    /**
     * The default preferences, the same store AppSettings and SettingsFragment use.
     */
    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The width of one ball when ballCount balls share the screen width. With spaced, the ball
     * spacing on both sides is taken off.
     */
    public int getBallWidth(int ballCount, boolean spaced) {
        int width = getScreenWidth() / ballCount;
        if (spaced)
            width -= 2 * (int) getResources().getDimension(R.dimen.BallSpacing);
        return width;
    }

    /**
     * Applies the BALL_SIZE setting to a row's ball count: small balls fit two more in a row,
     * large balls two fewer.
     */
    public int adjustBallCount(int ballCount) {
        switch (screenSize) {
            case "small":
                return ballCount + 2;
            case "large":
                return ballCount - 2;
            default:
                return ballCount;
        }
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The title of the tab last selected, which the refresh action reloads.
     */
    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public String getLanguage() {
        return getPrefs().getString("LANG_SELECTED", "");
    }

    public String getTopic() {
        return getString(R.string.fcm_topic);
    }
}
