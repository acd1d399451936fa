package net.gallatia.ozlotto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Context context;
    private Activity activity;
    private SharedPreferences preferences;

    @Override
    public void onStop() {
        super.onStop();
        // The listener stays registered from onCreatePreferences until here, so later changes no longer trigger
        // finish.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Listens on the default preferences, the same store AppSettings reads.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // activity is held from here until onDetach clears it.
        activity = getActivity();
    }

    // any settings change closes the hosting activity
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        activity.finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
