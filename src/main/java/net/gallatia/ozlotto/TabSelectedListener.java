package net.gallatia.ozlotto;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final Activity activity;
    private final InterstitialAdManager tabController;

    TabSelectedListener(Activity activity, InterstitialAdManager tabController) {
        this.activity = activity;
        this.tabController = tabController;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The ad is shown only when ready. The registration update below runs either way.
        if (tabController.isAdReady()) {
            tabController.showAdIfDue();
        }
        MyApp myApp = (MyApp) activity.getApplication();
        // The value from tab.getText() must be a String or null, otherwise the cast throws
        // ClassCastException.
        myApp.setRegId((String) tab.getText());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
