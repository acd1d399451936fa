// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: Firebase cannot be had here;
// defaults come from the app's XML resource, and what its server would hand out is set with
// setServerValues (by a test or the start runner).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import net.gallatia.ozlotto.MyApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static Map<String, String> serverValues = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activeValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The values the server hands out from the next fetch on.
     */
    public static void setServerValues(Map<String, String> values) {
        serverValues = new HashMap<>(values);
    }

    /**
     * The settings are ignored: every fetch reaches the server.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Reads the entries of a defaultsMap XML resource.
     */
    public void setDefaultsAsync(int resId) {
        XmlResourceParser parser = MyApp.getInstance().getResources().getXml(resId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                }
                else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText();
                }
                else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    defaults.put(key, value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
    }

    /**
     * The server's values become the active ones. The result is true when an active value
     * changed.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !serverValues.equals(activeValues);
        activeValues = new HashMap<>(serverValues);
        return Tasks.forResult(changed);
    }

    /**
     * The active value, else the default, else "".
     */
    public String getString(String key) {
        if (activeValues.containsKey(key)) {
            return activeValues.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }
}
