/*
 * Reads and writes settings in the default SharedPreferences of the Context from
 * MyApp.getInstance(), fetching the store again on each access. Each construction picks a language
 * when none is stored yet.
 */
package net.gallatia.ozlotto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class AppSettings {

    private static AppSettings instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AppSettings getInstance() {

        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    private SharedPreferences prefs() {
        Context context = MyApp.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Runs initLanguage, so creating an instance can write LANG_SELECTED.
     */
    public AppSettings() {
        initLanguage();
    }
    /**
     * Type "A" is a main ball and "B" a supplementary one. The number picks nothing more: every
     * ball of a type uses the same image, and the caller draws the number on it.
     */
    public int getBallResId(String type, String number) {
        return type.equals("B") ? R.drawable.ball_darkgreen : R.drawable.ball_orange;
    }

    public String getBallSize() {

        return prefs().getString("BALL_SIZE", "medium");
    }

    public FontStyle getFontStyle() {
        // The stored string is the constant's name; with no value stored the default is Medium's
        // name.
        return FontStyle.valueOf(prefs().getString("FONT_STYLE", FontStyle.Medium.name()));
    }

    public String getTokenId() {
        return prefs().getString("TOKEN_ID", "");
    }

    public String getVersionNo() {
        return prefs().getString("VERSION_NO", "");
    }

    public void initLanguage() {
        String langName = prefs().getString("LANG_SELECTED", "");
        // Runs only while nothing is stored, so an earlier choice is kept. Locale.toString maps as
        // follows: zh_CN or zh_CN_#Hans gives zh_CN, zh_TW_#Hant or zh_HK gives zh_TW, and en_AU
        // or fr_FR gives en_US.
        if (langName != null && langName.equals("")) {

            String defLanguage = Locale.getDefault().toString();
            boolean isChinese = defLanguage.contains("zh");
            String selLanguage;
            if (isChinese) {
                if (defLanguage.contains("zh_CN") || defLanguage.contains("Hans"))
                    selLanguage = "zh_CN";
                else
                    selLanguage = "zh_TW";
            } else {
                selLanguage = "en_US";
            }
            // commit writes synchronously, so the value is stored before the constructor returns.
            edit().putString("LANG_SELECTED", selLanguage).commit();
        }
    }

    public void setTokenId(String tokenId) {
        edit().putString("TOKEN_ID", tokenId).commit();
    }

    public void setVersionNo(String versionNo) {
        edit().putString("VERSION_NO", versionNo).commit();
    }
}
