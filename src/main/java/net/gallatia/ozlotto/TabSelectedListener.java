package net.gallatia.ozlotto;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

public class TabSelectedListener implements TabLayout.d_2 {
    private final Activity activity;
    private final InterstitialAdManager tabController;

    TabSelectedListener(Activity activity, InterstitialAdManager tabController) {
        this.activity = activity;
        this.tabController = tabController;
    }

    @Override
    public void c(TabLayout.g_2 tab) {
        // The ad is shown only when ready. The registration update below runs either way.
        if (tabController.isAdReady()) {
            tabController.showAdIfDue();
        }
        MyApp myApp = (MyApp) activity.getApplication();
        // The value from tab.h() must be a String or null, otherwise the cast throws
        // ClassCastException.
        myApp.setRegId((String) tab.h());
    }

    @Override
    public void a(TabLayout.g_2 tab) {
    }

    @Override
    public void b(TabLayout.g_2 tab) {
    }
}
