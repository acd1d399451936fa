/*
 * Launches MainActivity through AppTestBase and drives it with Robolectric shadows, reading shared
 * preferences, fragments, views and private fields of the ad managers to see the effect. Ad
 * settings arrive as one JSON string under the ozlotto_ads Remote Config key and end up as
 * separate preference entries. Several tests wait on those entries, because they are written some
 * time after launch.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The activity's own jobs: start, menu, back, tab selection, ad settings and the app-open ad. */
public class MainActivityTest extends AppTestBase {
    /**
     * initCount is the starting counter, instersitial_ads the interval between interstitials
     * (stored as intersitialAds), the nativeAds flags the tabs that get native ads, and openAds
     * must be present for the config to be accepted.
     */
    private static final String ADS = "{\"intersitialAds\":{\"initCount\":\"0\",\"instersitial_ads\":\"2\"},"
            + "\"nativeAds\":{\"latest\":true,\"draw\":true},\"openAds\":{\"OpenAdsEnable\":true}}";

    private static SharedPreferences prefs() {
        return MyApp.getInstance().getPrefs();
    }

    @Test
    public void startShowsTabsActionBarAndChannelAndAppliesRemoteConfig() throws Exception {
        remoteConfig(Map.of("ozlotto_ads", ADS));
        MainActivity activity = launch().get();
        // MyApp is the application class the manifest names, the same object Robolectric built.
        assertSame(RuntimeEnvironment.getApplication(), MyApp.getInstance());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"LATEST", "HISTORY", "ANALYSIS", "CHART", "DRAW"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        ActionBar bar = activity.getSupportActionBar();
        // Masks only the logo and home bits, so other display options the activity sets do not
        // matter.
        assertEquals(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME));
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        // The stored values appear only after Remote Config completes, so the test polls for one
        // of them before reading the rest.
        loopUntil(() -> prefs().getBoolean("latest", false));
        assertEquals("2", prefs().getString("intersitialAds", null));
        assertEquals("0", prefs().getString("initCount", null));
        assertTrue(prefs().getBoolean("draw", false));
    }

    @Test
    public void badAdConfigKeepsTheStoredSettings() throws Exception {
        prefs().edit().putString("intersitialAds", "7").commit();
        // Without an openAds object the whole config is dropped: the previously stored interval 7
        // stays and no native flag is written.
        remoteConfig(Map.of("ozlotto_ads", ADS.replace("\"openAds\"", "\"other\"")));
        launch();
        ShadowLooper.idleMainLooper();
        assertEquals("7", prefs().getString("intersitialAds", null));
        assertFalse(prefs().contains("latest"));
        // A count that is no number is not stored either, so the next start still reads a number.
        remoteConfig(Map.of("ozlotto_ads", ADS.replace("\"initCount\":\"0\"", "\"initCount\":\"x\"")));
        launch();
        ShadowLooper.idleMainLooper();
        // Neither run stored initCount: the first config was rejected whole, and the second had a
        // count that is no number.
        assertFalse(prefs().contains("initCount"));
        // A third launch, reading the settings left behind, must still start without an exception.
        launch();
    }

    @Test
    public void nativeAdsShowOnLatestAndDrawWhenEnabled() throws Exception {
        prefs().edit().putBoolean("latest", true).putBoolean("draw", true).commit();
        MainActivity activity = launch().get();
        LatestFragment latest = fragment(activity, LatestFragment.class);
        // Polls until the ad view has been added as the container's single child.
        loopUntil(() -> ((FrameLayout) latest.getView().findViewById(R.id.nativeAd_view_container)).getChildCount() == 1);
        // The stand-in's ad has no assets, so the app hides each asset view.
        assertEquals(View.GONE, latest.getView().findViewById(R.id.ad_headline).getVisibility());
        DrawFragment draw = selectTab(activity, 4, DrawFragment.class);
        loopUntil(() -> ((FrameLayout) draw.getView().findViewById(R.id.nativeAd_view_container)).getChildCount() == 1);
    }

    @Test
    public void tabSelectionStoresItsTitleAndShowsAnInterstitialEveryIntervalSelections() throws Exception {
        remoteConfig(Map.of("ozlotto_ads", ADS));
        MainActivity activity = launch().get();
        loopUntil(() -> prefs().contains("latest"));
        // The test reads adCounter of the manager getInstance returns, so it relies on that being
        // the instance the tab selections update.
        InterstitialAdManager ads = InterstitialAdManager.getInstance(activity, 10);
        int[] counters = new int[3];
        for (int tab = 1; tab <= 3; tab++) {
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
            // adCounter is private, so it is read through reflection after each selection.
            counters[tab - 1] = ReflectionHelpers.getField(ads, "adCounter");
        }
        // Tab 3 is CHART, the last one selected, so its title is the one stored.
        assertEquals("CHART", MyApp.getInstance().getCurrentTab());
        // Interval 2 from counter 0: the third selection shows the ad and starts counting again.
        assertEquals(1, counters[0]);
        assertEquals(2, counters[1]);
        assertEquals(1, counters[2]);
        assertTrue(ads.isAdReady());
    }

    @Test
    public void refreshReloadsTheTabWhoseTitleWasStoredLast() throws Exception {
        MainActivity activity = launch().get();
        // Selecting HISTORY stores its title, so the refresh menu item reloads that tab rather
        // than LATEST.
        HistoryFragment history = selectTab(activity, 1, HistoryFragment.class);
        awaitMessage(activity, R.string.msg_refreshdone,
                () -> shadowOf(activity).clickMenuItem(R.id.action_refresh));
        loopUntil(() -> ((android.widget.TableLayout) history.getView().findViewById(R.id.historyTable)).getChildCount() == 100);
    }

    @Test
    public void refreshBeforeTheAnalysisOrChartPagesAreMadeRefreshesNothing() throws Exception {
        MainActivity activity = launch().get();
        // Tabs 2 and 3 are ANALYSIS and CHART; refreshing right after selecting each must not
        // throw, and nothing more is asserted.
        for (int tab = 2; tab <= 3; tab++) {
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
        }
    }

    @Test
    public void settingsChangeRestartsWithTheNewFontStyleAndBallSize() throws Exception {
        MainActivity activity = launch().get();
        // Sizes read before the change, to compare with the restarted activity's at the end.
        float before = ((TextView) activity.findViewById(R.id.tvDate)).getTextSize();
        int ballBefore = activity.findViewById(R.id.ivBall01).getLayoutParams().width;
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // Writing the preferences is enough: SettingsFragment finishes its activity on any change,
        // which the next assertion checks.
        prefs().edit().putString("FONT_STYLE", "Large").putString("BALL_SIZE", "large").commit();
        assertTrue(settingsActivity.isFinishing());
        // The result comes back as canceled, and MainActivity still finishes and starts itself
        // again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the restart intent is built into a new
        // activity by hand.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        loopUntil(() -> ((TextView) restarted.findViewById(R.id.tvDrawNo)).getText().length() > 0);
        assertTrue(((TextView) restarted.findViewById(R.id.tvDate)).getTextSize() > before);
        // With large, adjustBallCount takes two balls off a row, so each gets a wider share of the
        // screen; e.g. a row of 9 on a 1080-pixel screen becomes 7, 120 px to about 154 px before
        // spacing.
        assertTrue(restarted.findViewById(R.id.ivBall01).getLayoutParams().width > ballBefore);
    }

    @Test
    public void rateOpensTheMarketOrSaysItIsMissingAndPrivacyOpensTheBrowser() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());
        shadowOf(activity).clickMenuItem(R.id.action_rating);
        // Robolectric records the market intent even though no activity handles it.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
        // From here Robolectric checks that a started intent resolves; with nothing installed to
        // handle market links, the rating action must show the missing store message instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        awaitMessage(activity, R.string.msg_playStoreNotInstalled,
                () -> shadowOf(activity).clickMenuItem(R.id.action_rating));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndOnceShowsTheHint() throws Exception {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_backtwice), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.1 seconds passes the two-second window, so the next press counts as a first press
        // again, and the one after it, inside the window, finishes.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesToTheForeground() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // AppOpenManager registers itself for activity lifecycle callbacks on the application, so
        // the test finds it in the application's private callback list.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        AppOpenManager manager = null;
        for (Object callback : callbacks)
            if (callback instanceof AppOpenManager) manager = (AppOpenManager) callback;
        Object loaded = ReflectionHelpers.getField(manager, "appOpenAd");
        assertNotNull(loaded);
        // Stopping and starting the activity moves the process to the background and back, which
        // triggers the app-open ad; the second of looper time lets the lifecycle owner's delayed
        // stop event fire.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.start();
        // Shown, dismissed, and a fresh ad loaded in its place.
        assertNotSame(loaded, ReflectionHelpers.getField(manager, "appOpenAd"));
        assertNotNull(ReflectionHelpers.getField(manager, "appOpenAd"));
    }
}
