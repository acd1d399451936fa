/*
 * Hosts five tabs in a ViewPager with a scrollable TabLayout, and runs app-wide setup in onCreate:
 * font theme, ball size, notification channel, Remote Config and the interstitial ad counter. The
 * ad counter is read from SharedPreferences, falling back to Remote Config, and is replaced
 * through applyAdConfig when a fetch brings new values. The options menu opens the privacy page,
 * the store listing or settings. Its refresh item maps the stored current tab title to the
 * fragment at the same pager index. Returning from settings finishes this activity and starts it
 * again with the same intent.
 */
package net.gallatia.ozlotto;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
	private MainPagerAdapter pagerAdapter;
	/**
	 * The titles and icons are parallel arrays indexed by tab position. The titles also serve as
	 * the keys for refreshTab and setCurrentTab, so their order must match the pager.
	 */
	private final String[] tabTitles= {"LATEST", "HISTORY", "ANALYSIS", "CHART", "DRAW"};
	private final int[] tabIcons= {R.drawable.ic_tab_latest, R.drawable.ic_tab_past,
			R.drawable.ic_tab_analysis,
			R.drawable.ic_tab_chart, R.drawable.ic_tab_random};
	private View rootView;
	private InterstitialAdManager interstitialManager;
	private SharedPreferences sharedPreferences;
	public FirebaseRemoteConfig remoteConfig;
	/**
	 * Title of the tab last refreshed from the menu, copied from MyApp's stored current tab.
	 */
	public String currentTab;
	/**
	 * Set by the first back press and cleared 2000 ms later; a second press within that window
	 * leaves.
	 */
	private boolean backPressedOnce = false;

	private void refreshTab(String type) {
		// The title maps to its pager index, e.g. "ANALYSIS" to 2. A null fragment skips the
		// refresh.
		Fragment fragment= pagerAdapter.getFragment(Arrays.asList(tabTitles).indexOf(type));
		if(fragment != null) {
			// Each case casts to a fixed fragment class, so the adapter must create fragments in
			// the same order as tabTitles.
			switch(type) {
				case "LATEST":
					((LatestFragment) fragment).fetchLatest(true);
					break;
				case "HISTORY":
					((HistoryFragment) fragment).loadDraws(true);
					break;
				case "ANALYSIS":
					((AnalysisFragment) fragment).refreshCurrentTab();
					break;
				case "CHART":
					((ChartTabFragment) fragment).refreshCurrentTab();
					break;
				case "DRAW":
					((DrawFragment) fragment).shuffleBalls();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The JSON needs "intersitialAds" with string "initCount" and "instersitial_ads", "nativeAds"
	 * with booleans "latest" and "draw", and "openAds" with "OpenAdsEnable". A missing key or a
	 * non-numeric count aborts before any preference is written, so onCreate always reads a number.
	 */
	private void applyAdConfig(String str) {

		try {
			JSONObject jsonObj= new JSONObject(str);
			JSONObject jObj= jsonObj.getJSONObject("intersitialAds");
			String initCount= jObj.getString("initCount");
			String instersitialAds= jObj.getString("instersitial_ads");
			JSONObject jObj_ads= jsonObj.getJSONObject("nativeAds");
			boolean latest= jObj_ads.getBoolean("latest");
			boolean draw= jObj_ads.getBoolean("draw");
			JSONObject jObj_openAds= jsonObj.getJSONObject("openAds");
			boolean openAds = jObj_openAds.getBoolean("OpenAdsEnable");
			int showInterval= Integer.parseInt(instersitialAds);
			int adCounter= Integer.parseInt(initCount);

			SharedPreferences.Editor editor= sharedPreferences.edit();
			editor.putString("initCount", initCount);
			editor.putString("intersitialAds", instersitialAds);
			editor.putBoolean("latest", latest);
			editor.putBoolean("draw", draw);
			editor.putBoolean("openAds", openAds);
			editor.apply();
			// The manager takes the new interval and counter at once; the stored initCount is what
			// the next onCreate reads.
			interstitialManager.setShowInterval(showInterval);
			interstitialManager.setAdCounter(adCounter);
		} catch (Throwable t) {
			// Keep the current ad settings if the config cannot be applied.
		}

	}

	public void showMessage(String message) {
		// From API 30 a Snackbar on the content view is used; earlier versions show a Toast with
		// the application context.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
		}else
		{ Toast.makeText(MyApp.getInstance(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the settings screen. Recreating the activity runs onCreate again, so
		// settings such as the font style are applied afresh.
		if(requestCode == 1){
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (backPressedOnce) {
			super.onBackPressed();
			return;
		}
		backPressedOnce = true;
		Toast.makeText(this, getString(R.string.msg_backtwice), Toast.LENGTH_SHORT).show();
		// Posted to the main looper, since onBackPressed runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the inflated views use the chosen
		// font style.
		getTheme().applyStyle(AppSettings.getInstance().getFontStyle().getStyleResId(), true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		rootView= findViewById(android.R.id.content);

		MyApp app= MyApp.getInstance();
		app.setScreenSize(AppSettings.getInstance().getBallSize());

		// Android 8.0+ Create channel to show notifications
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID= getString(R.string.default_notification_channel_id);
			String channelName= getString(R.string.fcm_channel_name);
			NotificationChannel channel= new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.setVibrationPattern(new long[] { 100, 100, 200 });
			channel.enableVibration(true);
			channel.setShowBadge(true);
			channel.canShowBadge();
			NotificationManager manager= getSystemService(NotificationManager.class);
			// Creating a channel with an existing id keeps the settings already in place; the
			// messaging service creates the same channel too.
			manager.createNotificationChannel(channel);
		}

		sharedPreferences= app.getPrefs();
		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings.Builder configSettings= new FirebaseRemoteConfigSettings.Builder();
		// Cached values are served for up to 3600 s before a fetch goes to the server again.
		configSettings.setMinimumFetchIntervalInSeconds(3600);
		remoteConfig.setConfigSettingsAsync(configSettings.build());
		// getString returns these XML defaults until fetched values are activated.
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		interstitialManager= InterstitialAdManager.getInstance(this, 10);
		// A stored preference wins, and Remote Config is only the fallback. An empty value becomes
		// "0" so parseInt gets a number.
		String initCount = sharedPreferences.getString("initCount", remoteConfig.getString("initCount"));
		if(initCount == null || initCount.equals("")) initCount = "0";
		interstitialManager.setAdCounter(Integer.parseInt(initCount));
		// New ad settings apply only when task.isSuccessful() is true and the fetch reported an update.
		// Otherwise the stored values stay.
		remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if (task.isSuccessful()) {
					// True when this call activated newly fetched values, false when nothing new
					// was activated.
					boolean updated= task.getResult();
					if (updated) {
						String strConfig= remoteConfig.getString("ozlotto_ads");
						applyAdConfig(strConfig);
					}
				}
			}
		});
		ViewPager viewPager= findViewById(R.id.view_pager);
		pagerAdapter= new MainPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout= findViewById(R.id.tabs);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// This builds tabs from the adapter, so icons and text are set afterwards and override the
		// adapter's titles.
		tabLayout.setupWithViewPager(viewPager);
		// idx indexes both arrays, so the pager must supply at most five tabs.
		for(int idx= 0; idx < tabLayout.getTabCount(); idx++) {
			TabLayout.Tab tab= tabLayout.getTabAt(idx);
			if(tab != null) {
				tab.setIcon(tabIcons[idx]);
				tab.setText(tabTitles[idx]);
			}
		}
		tabLayout.addOnTabSelectedListener(new TabSelectedListener(this, interstitialManager));
		// The refresh item acts on LATEST until another title is stored.
		app.setCurrentTab(tabTitles[0]);
		// Set up the action bar and its icon
		ActionBar actionBar= getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setLogo(R.drawable.actionbar_icon);
		}
		FirebaseMessaging.getInstance().subscribeToTopic(this.getString(R.string.fcm_topic));
		setTitle(getString(R.string.app_name));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch(item.getItemId()) {
			case R.id.action_privacy:
				intent= new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(
						"https://lotto-server.example/android/ozlotto/web/ozlotto_privacypolicy.html"));
				startActivity(intent);
				break;
			case R.id.action_refresh:
				// The tab refreshed is the one whose title was last stored with setCurrentTab.
				currentTab= ((MyApp) getApplication()).getCurrentTab();
				refreshTab(currentTab);
				break;
			case R.id.action_rating:
				// Opens the listing through the market: scheme; when no app can handle it, a
				// message is shown instead.
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
				} catch (ActivityNotFoundException anf) {
					showMessage(getString(R.string.msg_playStoreNotInstalled));
				}
				break;
			case R.id.action_settings:
				intent= new Intent(MainActivity.this, SettingsActivity.class);
				// onActivityResult matches this request code 1 to restart the activity.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
		// Returns true for every item, unknown ids included.
		return true;
	}
}
