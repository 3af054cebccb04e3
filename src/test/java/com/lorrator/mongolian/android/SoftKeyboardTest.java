/*
 * Drives the SoftKeyboard input method end to end under Robolectric: each test starts a fresh
 * keyboard on a focused EditText with start, presses keys with tap or reads the candidate bar,
 * then checks the field's text, the shown layout, preferences and the paint the labels were drawn
 * with. start must run first, because tap, drawnLabels, shown and suggestions read the ime, keys
 * and field it sets. The static current keyboard and the language preference outlive a single
 * test, so freshProcess resets them before each one and lastLookupDone drains pending lookups
 * after it.
 */
package com.lorrator.mongolian.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrator.keyboard.HomeActivity;
import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
    /**
     * Font asset path put in the "font_path" preference; the tests expect the drawn typeface's
     * family name to equal this path once the font is applied.
     */
    private static final String FONT = "fonts/Aldrich/Aldrich-Regular.ttf";
    /**
     * Application and preferences are shared by every test in the run, so values written by one
     * test stay unless reset in freshProcess.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final PreferenceUtils prefs = PreferenceUtils.getInstance(app);
    private SoftKeyboard ime;
    private MyKeyboardView keys;
    private EditText field;

    @Before
    public void freshProcess() {
        // The keyboard field is static and survives between tests; clearing it lets start pick the
        // layout from the new field and language rather than from an earlier test.
        SoftKeyboard.mCurKeyboard = null;
        // languageKeySwitchesKeyboardsAndIsRemembered writes "other" here, so each test starts
        // again on the English layout.
        prefs.setValue(Constants.LANGUAGE_PREF, "en_US");
    }

    // a lookup still on the database thread would post its answer into the next test's start
    @After
    public void lastLookupDone() throws InterruptedException {
        // Only a test that started a keyboard can have a lookup pending; suggestions waits up to
        // about five seconds for it.
        if (ime != null) suggestions();
    }

    // a focused text field in a window, then the keyboard started on it as the system does
    private void start(int inputType) throws Exception {
        // setup drives the activity through create, start and resume so the field can live in a
        // real window.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(host.get());
        field.setInputType(inputType);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        host.get().setContentView(field);
        field.requestFocus();
        host.windowFocusChanged(true);
        EditorInfo info = new EditorInfo();
        // Fills info with the field's input type and ime options, which startInput hands to the
        // keyboard.
        InputConnection ic = field.onCreateInputConnection(info);
        ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(ic, info);
        // the window token the system attaches (a hidden method)
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        // The method is not public, so setAccessible is needed before invoke; a fresh Binder
        // serves as the token.
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        ime.showWindow(true);
        // Runs work the keyboard posted while showing so its view is in place before it is read.
        ShadowLooper.idleMainLooper();
        keys = ime.getKeyboardView();
    }

    // touches the key with this code (letters: their character) on the shown keyboard
    private void tap(int... codes) {
        for (int code : codes) {
            Keyboard.Key key = null;
            // The last key with a matching first code wins; if none matches, key stays null and
            // the next line throws.
            for (Keyboard.Key k : keys.getKeyboard().getKeys()) if (k.codes[0] == code) key = k;
            long t = SystemClock.uptimeMillis();
            // Centre of the key, for example a key at x 0 and width 32 is touched at x 16.
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            keys.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Up comes 20 ms after down, well under the long-press timeout, so it counts as a
            // plain tap.
            keys.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
            // Delivers what the keyboard view posted for this key before the next one is pressed.
            ShadowLooper.idleMainLooper();
        }
    }

    private String text() {
        return field.getText().toString();
    }

    // the paint the keys' labels were last drawn with
    private Paint drawnLabels() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        keys.draw(canvas);
        ShadowCanvas shadow = Shadows.shadowOf(canvas);
        // Takes the last text draw event, so at least one label must have been drawn.
        return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).paint;
    }

    // the bar once the keyboard's last lookup is shown: lookups run in turn, so this one's answer comes after it
    private List<TextView> suggestions() throws InterruptedException {
        boolean[] done = {false};
        // An empty transaction queued behind the keyboard's lookups; its success callback sets the
        // flag only after they have finished.
        Realm.getDefaultInstance().executeTransactionAsync(realm -> { }, () -> done[0] = true, error -> { });
        // At most 500 rounds of 10 ms; on timeout the bar is returned as it stands.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            // Idling the main looper delivers both the lookups' results and the success callback.
            ShadowLooper.idleMainLooper();
        }
        return shown();
    }

    private List<TextView> shown() {
        List<TextView> shown = new ArrayList<>();
        ViewGroup list = ime.getRecyclerView();
        // Reads only the children the list has laid out, and assumes each is a TextView.
        for (int j = 0; j < list.getChildCount(); j++) shown.add((TextView) list.getChildAt(j));
        return shown;
    }

    private static List<String> words(List<TextView> shown) {
        List<String> words = new ArrayList<>();
        for (TextView view : shown) words.add(view.getText().toString());
        return words;
    }

    private static String family(Paint paint) {
        return Shadows.shadowOf(paint.getTypeface()).getFontDescription().getFamilyName();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself before its children, returning the first match or
        // null.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void lettersComposeAndSeparatorsCommit() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        // An array so the lambda can record the action id.
        int[] action = {0};
        field.setOnEditorActionListener((v, id, e) -> {
            action[0] = id;
            return true;
        });
        tap('h', 'i');
        assertEquals("Hi", text());
        // Start 0 means the word is still composing, not yet committed.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
        // 46 is the character code for a period, so the following letter b is capitalised.
        tap(' ', 'a', 46, 'b', 30);
        assertEquals("Hi a.B,", text());
        // -1 means no composing span: separators committed the words.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
        // Two deletions remove the B and the mark after it.
        tap(-5, -5);
        assertEquals("Hi a.", text());
        // Code 10 is a newline, which fires the field's search action set in start.
        tap(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void shiftIsOneShotAndDoubleTapLocksCaps() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        tap('a');
        // The first letter was capitalised automatically, then shift dropped.
        assertFalse(keys.isShifted());
        // Two quick shifts lock caps, so b and c come out upper case.
        tap(-1, -1, 'b', 'c');
        assertTrue(keys.isCapsLock());
        // Trace: shift leaves caps lock, d is lower case, a second shift capitalises only e, and f
        // is lower case again.
        tap(-1, 'd', -1, 'e', 'f');
        assertFalse(keys.isCapsLock());
        assertEquals("ABCdEf", text());
    }

    @Test
    public void symbolLayoutsSwitchAndNumberFieldsOpenThem() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        tap(-2);
        assertSame(SoftKeyboard.mSymbolsKeyboard, keys.getKeyboard());
        // Shift on the symbols layout opens the shifted symbols.
        tap(-1);
        assertSame(SoftKeyboard.mSymbolsShiftedKeyboard, keys.getKeyboard());
        // Shift returns to symbols, 1 is typed, and -2 goes back to letters.
        tap(-1, '1', -2);
        assertSame(SoftKeyboard.mQwertyKeyboard, keys.getKeyboard());
        assertEquals("1", text());
        // A number field opens straight on the symbols layout.
        start(InputType.TYPE_CLASS_NUMBER);
        assertSame(SoftKeyboard.mSymbolsKeyboard, keys.getKeyboard());
    }

    @Test
    public void languageKeySwitchesKeyboardsAndIsRemembered() throws Exception {
        prefs.setValue("font_path", FONT);
        start(InputType.TYPE_CLASS_TEXT);
        tap(-101);
        assertSame(SoftKeyboard.mOtherKeyboard, keys.getKeyboard());
        assertEquals("other", prefs.getStringValue(Constants.LANGUAGE_PREF, null));
        // The other layout does not draw its labels in the chosen font.
        assertNotEquals(FONT, family(drawnLabels()));
        tap('ө', -101);
        assertEquals("ө", text());
        assertSame(SoftKeyboard.mQwertyKeyboard, keys.getKeyboard());
        assertEquals("en_US", prefs.getStringValue(Constants.LANGUAGE_PREF, null));
        // Returning to English restores the chosen font for the labels.
        assertEquals(FONT, family(drawnLabels()));
    }

    @Test
    public void emojiKeyShowsPanelThatTypesAndDeletes() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        tap(-10000);
        EmojiView panel = find(ime.getParentView(), EmojiView.class);
        // The panel replaces the key view while shown.
        assertEquals(View.GONE, keys.getVisibility());
        // The first emoji in the panel, as found depth-first.
        find(panel, EmojiImageView.class).performClick();
        assertEquals("\uD83D\uDE00", text());
        ViewGroup tabs = panel.findViewById(com.vanniktech.emoji.R.id.emojiViewTab);
        // The tab row's last child acts as backspace.
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        // One backspace removes the whole emoji, both of its chars.
        assertEquals("", text());
        ime.hideWindow();
        ime.showWindow(true);
        // Showing the window again brings the keys back in place of the panel.
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    @Test
    public void typedPrefixBringsSuggestionsAndTappingOneCommitsIt() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        tap('h', 'e', 'a');
        List<TextView> shown = suggestions();
        // The composed word comes first, then a fixed entry, then dictionary words starting with
        // the prefix.
        assertEquals(Arrays.asList("Hea", "\u2764\uFE0F", "hear", "head", "health"), words(shown));
        // Index 2 is "hear"; committing it replaces the composed "Hea" and adds a space.
        shown.get(2).performClick();
        assertEquals("hear ", text());
    }

    @Test
    @Config(qualifiers = "land")
    public void fullscreenAutoCompleteFieldShowsEditorsCompletions() throws Exception {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        assertTrue(ime.isFullscreenMode());
        ime.onDisplayCompletions(new CompletionInfo[]{new CompletionInfo(1, 0, "Ulaanbaatar"), new CompletionInfo(2, 1, "Ulgii")});
        ShadowLooper.idleMainLooper();
        List<TextView> shown = shown();
        // The first slot stays empty and the editor's completions follow in order.
        assertEquals(Arrays.asList("", "Ulaanbaatar", "Ulgii"), words(shown));
        shown.get(1).performClick();
        assertEquals("Ulaanbaatar ", text());
    }

    @Test
    public void candidateBarButtonsOpenHomeAndThemes() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        ime.getBtnSettings().performClick();
        // getNextStartedActivity pops each started intent, so the second check sees only the theme
        // screen.
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ime.getBtnTheme().performClick();
        assertEquals(ThemeSelectionActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeFontAndSizeChangesReachRunningKeyboard() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        prefs.setValue(Constants.SELECTED_THEME, "theme_light");
        app.onUpdateTheme();
        // The new theme's background reaches the running keyboard's parent view.
        assertEquals(Color.parseColor("#ECEFF1"), ((ColorDrawable) ime.getParentView().getBackground()).getColor());
        assertEquals(Color.BLACK, drawnLabels().getColor());
        prefs.setValue("font_path", FONT);
        app.onUpdateKeyboardFonts();
        assertEquals(FONT, family(drawnLabels()));
        View bar = (View) ime.getRecyclerView().getParent();
        // Sizes are read before the change so each can be compared after it.
        int height = keys.getKeyboard().getHeight(), barHeight = bar.getLayoutParams().height;
        float textSize = drawnLabels().getTextSize();
        prefs.setValue(Constants.KEYBOARD_SIZE_KEY, 5);
        // The preference is written first, then the application is told of the new size.
        app.onUpdateKeyboardSize(5);
        assertTrue(keys.getKeyboard().getHeight() > height);
        assertTrue(bar.getLayoutParams().height > barHeight);
        assertTrue(drawnLabels().getTextSize() > textSize);
    }

    @Test
    public void keysVibrateWhenTurnedOnInSettings() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        prefs.setValue(Constants.VIBRATION_KEY, true);
        prefs.setValue(Constants.VIBRATION_AMOUNT_KEY, 40);
        app.onUpdateKeyboardSettings();
        tap('a');
        // The shadow records the duration of the last vibration, which should match the amount
        // set.
        assertEquals(40, Shadows.shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
