package net.gallatia.ozlotto;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final Activity activity;
    private final InterstitialAdManager adManager;

    TabSelectedListener(Activity activity, InterstitialAdManager adManager) {
        this.activity = activity;
        this.adManager = adManager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The ad is shown only when ready. The current tab is stored either way.
        if (adManager.isAdReady()) {
            adManager.showAdIfDue();
        }
        MyApp myApp = (MyApp) activity.getApplication();
        // The value from tab.getText() must be a String or null, otherwise the cast throws
        // ClassCastException.
        myApp.setCurrentTab((String) tab.getText());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
