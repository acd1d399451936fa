package net.gallatia.ozlotto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsFragment extends androidx.preference.g_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context context;
    private Activity activity;
    private SharedPreferences preferences;

    @Override
    public void H0() {
        super.H0();
        // The listener stays registered from H1 until here, so later changes no longer trigger
        // finish.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void H1(Bundle savedInstanceState, String rootKey) {
        P1(R.xml.preferences, rootKey);
        // Listens on the default preferences, the same store AppSettings2 reads.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void g0(Context context) {
        super.g0(context);
        this.context = context;
        // activity is held from here until r0 clears it.
        activity = o();
    }

    // any settings change closes the hosting activity
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        activity.finish();
    }

    @Override
    public void r0() {
        super.r0();
        activity = null;
    }
}
