/*
 * Starts the app the way the launcher does and follows where the splash screen leads, which
 * depends on the input method the system reports as default. launchAndFollow writes that default,
 * builds the splash activity from the package's launch intent, advances the main looper two
 * seconds and returns the class of the next activity it started. The first test then also builds
 * the input-method service and creates its input view, checking a keyboard is set on the key view.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.lorrator.mongolian.android.SoftKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The README's start command: the launcher activity as Android starts it, then the input-method service.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private String launchAndFollow(String defaultInputMethod) {
        Application app = RuntimeEnvironment.getApplication();
        // The splash screen decides by this setting, so it is written before the activity is
        // built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultInputMethod);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Two seconds of main-looper time let the splash's delayed start run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // If the splash started nothing, getNextStartedActivity returns null and this line throws,
        // failing the test.
        String next = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println(launch.getComponent().getShortClassName() + " opened " + next);
        return next;
    }

    @Test
    public void launcherOpensEnableScreenAndKeyboardCreatesItsInputView() {
        assertEquals(MainActivity.class.getName(), launchAndFollow("com.other.ime/.Ime"));
        // Only checks that the enable screen sets up without throwing.
        Robolectric.buildActivity(MainActivity.class).setup();

        SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        // Mirrors the framework, which calls onInitializeInterface before onCreateInputView.
        keyboard.onInitializeInterface();
        View inputView = keyboard.onCreateInputView();
        assertNotNull(inputView);
        // The key view must already carry a keyboard once the input view exists.
        assertNotNull(keyboard.getKeyboardView().getKeyboard());
        System.out.println("SoftKeyboard created its input view with " + keyboard.getKeyboardView().getKeyboard().getKeys().size() + " keys");
    }

    @Test
    public void launcherOpensHomeOnceThisKeyboardIsTheDefault() {
        assertEquals(HomeActivity.class.getName(),
                launchAndFollow("com.lorrator.keyboard/com.lorrator.mongolian.android.SoftKeyboard"));
    }
}
