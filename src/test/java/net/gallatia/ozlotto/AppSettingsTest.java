/*
 * Checks AppSettings under Robolectric against the default preferences that MyApp exposes: the
 * language it derives from the JVM default locale when it is built, and the defaults and checking
 * of the font style and ball size settings.
 */
package net.gallatia.ozlotto;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Captured when the test instance is made, before any test changes the default locale, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Clearing the store first makes initLanguage see no stored language; e.g. zh_HK contains "zh"
     * but neither "zh_CN" nor "Hans", so it yields zh_TW.
     */
    private static String languageFor(Locale locale) {
        MyApp.getInstance().getPrefs().edit().clear().commit();
        Locale.setDefault(locale);
        new AppSettings();
        return MyApp.getInstance().getLanguage();
    }

    @Test
    public void defaultLanguageFollowsTheLocaleOnce() {
        assertEquals("zh_CN", languageFor(Locale.SIMPLIFIED_CHINESE));
        assertEquals("zh_CN", languageFor(new Locale.Builder().setLanguage("zh").setScript("Hans").build()));
        assertEquals("zh_TW", languageFor(new Locale("zh", "HK")));
        assertEquals("en_US", languageFor(Locale.GERMANY));
        // A stored language stays whatever the locale.
        Locale.setDefault(Locale.TAIWAN);
        new AppSettings();
        assertEquals("en_US", MyApp.getInstance().getLanguage());
    }

    @Test
    public void fontStyleAndBallSizeDefaultToMedium() {
        assertEquals(FontStyle.Medium, AppSettings.getInstance().getFontStyle());
        assertEquals("medium", AppSettings.getInstance().getBallSize());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownFontStyleIsRejected() {
        MyApp.getInstance().getPrefs().edit().putString("FONT_STYLE", "Huge").commit();
        AppSettings.getInstance().getFontStyle();
    }
}
