/*
 * Robolectric checks of two app-wide paths: resolving theme data from the saved theme key through
 * PreferenceUtils and Constants, and how the uncaught exception handler installed at startup hands
 * crashes on. The handler test swaps the process default handler and puts the started one back in
 * finally, so later tests still see it.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.lorrator.keyboard.handler.ExceptionHandler;
import com.lorrator.keyboard.kbmodel.Theme;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void themeDataComesFromTheSelectedThemeOrTheDefault() {
        PreferenceUtils prefs = PreferenceUtils.getInstance(app);
        // Nothing is saved yet, so the first theme's background key comes back.
        assertEquals(Constants.getThemes().get(0).getBackground(), prefs.getCurrentTheme(Constants.SELECTED_THEME));

        Theme blue = Constants.getThemes().get(2);
        prefs.setValue(Constants.SELECTED_THEME, blue.getBackground());
        Object color = Constants.GetThemeDataNew(app, prefs.getCurrentTheme(Constants.SELECTED_THEME),
                Constants.THEME_DATA.SUGGESTION_TEXT_COLOR, null, null, Color.WHITE, -1, null);
        // A theme's colours are indexed by the THEME_DATA ordinal.
        assertEquals(blue.getColors()[Constants.THEME_DATA.SUGGESTION_TEXT_COLOR.ordinal()], color);
        // An unknown theme name yields the default colour that was passed in.
        assertEquals(Color.RED, Constants.GetThemeDataNew(app, "no_such_theme",
                Constants.THEME_DATA.KEY_COLOR, null, null, Color.RED, -1, null));
    }

    @Test
    public void uncaughtExceptionIsHandedToTheReplacedHandler() {
        Thread.UncaughtExceptionHandler started = Thread.getDefaultUncaughtExceptionHandler();
        // Application startup must already have installed an ExceptionHandler as the default.
        assertTrue(started instanceof ExceptionHandler);
        Throwable[] seen = new Throwable[1];
        // A new ExceptionHandler takes the current default at construction, so setting this
        // recorder first makes it the handler the crash is passed to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        try {
            RuntimeException crash = new RuntimeException("crash");
            new ExceptionHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(started);
        }
    }
}
