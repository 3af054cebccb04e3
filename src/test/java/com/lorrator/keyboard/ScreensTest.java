/*
 * Drives the app's screens under Robolectric from the launcher onward and checks which screen each
 * tap opens, what it saves to preferences and what it tells the running keyboard. Before each test
 * a listener stands in for the keyboard on the application, counting theme and settings notices
 * and keeping the last size. The helpers chain: launch finds the splash's next screen for a given
 * default input method, openHome follows it to the home screen, tap clicks a home item by title
 * and returns the intent it started, and open combines them. Lists are measured and laid out by
 * hand so their item views exist to click.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.kblistener.OnUpdateKeyboardInfoListener;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * With this id saved as the default input method, the splash leads to the home screen.
     */
    private static final String THIS_IME = "com.lorrator.keyboard/com.lorrator.mongolian.android.SoftKeyboard";
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final PreferenceUtils prefs = PreferenceUtils.getInstance(app);
    /**
     * Written by the listener below; JUnit builds a new test instance for each test, so they start
     * at zero.
     */
    private int size, themeUpdates, settingsUpdates;

    @Before
    public void listenAsTheKeyboard() {
        // Takes the application's listener slot, so notices sent during the test land in these
        // fields.
        app.setOnUpdateKeyboardInfoListener(new OnUpdateKeyboardInfoListener() {
            public void onChangeSize(int keyboardSize) { size = keyboardSize; }
            public void onUpdateCandidateBackground() { themeUpdates++; }
            public void onUpdateSoundVibrationDictionarySettings() { settingsUpdates++; }
            public void onUpdateFonts() { }
        });
    }

    private void idle(long millis) {
        // Advances the main looper's clock so tasks due within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextStarted() {
        // Each call takes one started intent off the queue, or returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    // the launcher, with defaultIme as the default input method: the intent it starts after 2 s
    private Intent launch(String defaultIme) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultIme);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash starts its next screen after 2 s of idle time.
        idle(2000);
        return nextStarted();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A 1080 by 5000 px frame is tall enough for the lists here to bind all their items;
        // without this layout the list has no children to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private HomeActivity openHome() {
        Intent intent = launch(THIS_IME);
        assertOpens(HomeActivity.class, intent);
        // The home screen is built with the intent the splash sent.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    // taps the home grid item with this title: the intent it starts, or null
    private Intent tap(HomeActivity home, String title) {
        RecyclerView grid = laidOut(home, R.id.home_recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Every child with this title is clicked; with no match nothing is clicked.
            if (((TextView) item.findViewById(R.id.item_title)).getText().toString().equals(title))
                item.performClick();
        }
        // Null when the tap started no activity, as for items handled on the home screen itself.
        return nextStarted();
    }

    private <T extends Activity> T open(Class<T> screen, String homeItem) {
        // Goes through the launcher and the home screen each time, so the screen receives the
        // intent a real tap sends.
        Intent intent = tap(openHome(), homeItem);
        assertOpens(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void mainScreenShowsSlidesOpensHelpAndAsksToEnableFirst() {
        // Another input method is the default, so the splash leads to the enable screen.
        Intent intent = launch("com.other.ime/.Ime");
        assertOpens(MainActivity.class, intent);
        // the slides animate without end: frames only as the clock is advanced
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        idle(100);
        // After the first 100 ms of startup, 3 s more bring the slides to the text checked below.
        idle(3000);
        assertEquals(app.getString(R.string.keyboard_emoji_text),
                ((TextView) main.findViewById(R.id.mTextView)).getText().toString());

        main.findViewById(R.id.btn_select).performClick();
        // Select is refused with this toast while this keyboard is not the default.
        assertEquals("Please enable keyboard first", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.imgHelp).performClick();
        Intent help = nextStarted();
        assertOpens(HelpActivity.class, help);
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.back_btn).performClick();
        // Back on the help screen finishes it.
        assertTrue(helpScreen.isFinishing());

        main.findViewById(R.id.btn_enable).performClick();
        // Enable opens the system input method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());
        // the user chose this keyboard: the screen goes on to the home screen
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, THIS_IME);
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        // Running all queued tasks delivers the broadcast, and the extra second below lets the
        // screen's delayed start run.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        idle(1000);
        assertOpens(HomeActivity.class, nextStarted());
        // once gone, the slides stop
        screen.pause().stop().destroy();
        // Destroying the screen must leave no slide runnable queued on its handler.
        assertFalse(main.handler.hasCallbacks(main.runnable));
    }

    @Test
    public void homeItemsOpenWhatTheyNameAndResizeTellsTheKeyboard() {
        HomeActivity home = openHome();
        // Nine home items in all.
        assertEquals(9, laidOut(home, R.id.home_recycler).getChildCount());
        assertOpens(ThemeSelectionActivity.class, tap(home, "Themes"));
        assertOpens(FontsActivity.class, tap(home, "Fonts"));
        assertOpens(MoreActivity.class, tap(home, "Setting"));
        // Privacy Policy starts a view of the policy page.
        assertEquals("https://app-policy.example/privacy-policy.html", tap(home, "Privacy Policy").getDataString());
        Intent rate = tap(home, "Rate Us");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate Us opens a market details link for this application id.
        assertEquals("market://details?id=com.lorrator.keyboard", rate.getDataString());
        // Stickers starts nothing.
        assertNull(tap(home, "Stickers"));

        // Resize starts nothing itself but shows a menu of five sizes.
        assertNull(tap(home, "Resize"));
        PopupMenu sizes = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, sizes.getMenu().size());
        // Picking the item with id 4 saves size 4 and passes it to the keyboard's onChangeSize.
        sizes.getMenu().performIdentifierAction(4, 0);
        assertEquals(4, prefs.getIntValue(Constants.KEYBOARD_SIZE_KEY, 2));
        assertEquals(4, size);
    }

    @Test
    public void themeTapSavesTheThemeAndRecoloursTheKeyboard() {
        ThemeSelectionActivity themes = open(ThemeSelectionActivity.class, "Themes");
        RecyclerView rv = laidOut(themes, R.id.rvThemes);
        // One row per theme returned by Constants.getThemes().
        assertEquals(Constants.getThemes().size(), rv.getChildCount());
        // Position 2 is the third theme.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Both the position and the theme's background key are saved, and the keyboard is told
        // once.
        assertEquals(2, prefs.getIntValue(Constants.THEME_KEY, 0));
        assertEquals("theme_blue", prefs.getStringValue(Constants.SELECTED_THEME, null));
        assertEquals(1, themeUpdates);

        themes.findViewById(R.id.back_btn).performClick();
        assertTrue(themes.isFinishing());
    }

    @Test
    public void fontTapSavesItsPathAndDefaultClearsIt() {
        FontsActivity fonts = open(FontsActivity.class, "Fonts");
        // binding each item loads its font from the assets
        RecyclerView rv = laidOut(fonts, R.id.rvFonts);
        // Fifteen font rows, the first being the default.
        assertEquals(15, rv.getChildCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a font saves its asset path under font_path.
        assertEquals("fonts/Aldrich/Aldrich-Regular.ttf", prefs.getStringValue("font_path", null));

        // The default row removes the saved path and shows a toast.
        laidOut(fonts, R.id.rvFonts).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(prefs.getStringValue("font_path", null));
        assertEquals("Default font applied", ShadowToast.getTextOfLatestToast());
        // a font's row recycled as the active default row: tapping it applies nothing
        RecyclerView.ViewHolder recycled = rv.findViewHolderForAdapterPosition(1);
        // Rebinding at position 0 gives the font row's views the default row's state.
        rv.getAdapter().bindViewHolder(recycled, 0);
        recycled.itemView.performClick();
        assertNull(prefs.getStringValue("font_path", null));
    }

    @Test
    public void settingsSwitchesAndSeekbarsSaveTheirSettings() {
        MoreActivity more = open(MoreActivity.class, "Setting");
        View soundSection = more.findViewById(R.id.lnSoundLayout);
        // The sound and vibration section starts collapsed, and its header opens it.
        assertEquals(View.GONE, soundSection.getVisibility());
        more.findViewById(R.id.lnSoundVib).performClick();
        assertEquals(View.VISIBLE, soundSection.getVisibility());

        // Each switch flips its setting from the stored default: sound and vibration on,
        // suggestions off.
        more.findViewById(R.id.switch_sound).performClick();
        more.findViewById(R.id.switch_vibration).performClick();
        more.findViewById(R.id.switch_show_suggestions).performClick();
        // The sound seekbar row shows once sound is on.
        assertEquals(View.VISIBLE, more.findViewById(R.id.layout_sound_seekbar).getVisibility());
        for (int id : new int[]{R.id.sound_seekbar, R.id.vibration_seekbar}) {
            SeekBar seekBar = more.findViewById(id);
            seekBar.setProgress(40);
            // The stop-tracking callback is called by hand after setting progress, since the test
            // relies on it to save the value.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        }
        assertTrue(prefs.getBooleanValue(Constants.SOUND_KEY, false));
        assertTrue(prefs.getBooleanValue(Constants.VIBRATION_KEY, false));
        assertFalse(prefs.getBooleanValue(Constants.SUGGESTIONS_KEY, true));
        // Sound progress 40 is saved as 0.4, while vibration keeps 40 as it is.
        assertEquals(0.4f, prefs.getFloatValue(Constants.SOUND_AMOUNT_KEY, 1), 1e-6);
        assertEquals(40, prefs.getIntValue(Constants.VIBRATION_AMOUNT_KEY, 0));
        // Five notices reach the keyboard for the five changes made above.
        assertEquals(5, settingsUpdates);

        more.findViewById(R.id.imgBackSetting).performClick();
        // The back image finishes the screen.
        assertTrue(more.isFinishing());
    }
}
