/*
 * Replaces the stock key drawing: onDraw fills the background, then draws a rounded rectangle and
 * a label for each key of the current keyboard. Colours are read from the saved theme in init,
 * text size from the saved size setting, and the typeface from a font asset; the setters store
 * their value and invalidate the keys so the next draw uses it. Labels can be overridden: the
 * shift key shows a caps-lock glyph, the enter key the editor's action, and the space key the
 * subtype's name. Long presses record whether a popup opened, so the owner can ask and close it.
 */
package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

// Draws the keys itself in the selected theme's colours and the chosen font
public class MyKeyboardView extends KeyboardView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int backgroundColor;
    private int keyColor;
    private int keyTextColor;
    private Typeface typeface = Typeface.DEFAULT;
    private float textSize;
    /**
     * Read by the owner through isCapsLock; here it only changes the shift key's glyph.
     */
    private boolean capsLock;
    /**
     * Whether the last long press opened a popup; cleared only by dismissPopupKeyboard.
     */
    private boolean popupShown;
    /**
     * Null means the enter key keeps its own label.
     */
    private CharSequence enterLabel;
    /**
     * Stays null until setSubtypeOnSpaceKey, and a null label draws no text on the space key.
     */
    private CharSequence spaceLabel;

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Colours must be read before the first draw; init itself does not invalidate, so a later
        // call to it needs a redraw to show.
        init();
        updateKeyTextSize();
    }

    public void init() {
        String theme = PreferenceUtils.getInstance(getContext()).getCurrentTheme(Constants.SELECTED_THEME);
        backgroundColor = themeColor(theme, Constants.THEME_DATA.BACKGROUND_COLOR, Color.BLACK);
        keyColor = themeColor(theme, Constants.THEME_DATA.KEY_COLOR, Color.DKGRAY);
        keyTextColor = themeColor(theme, Constants.THEME_DATA.KEY_TEXT_COLOR, Color.WHITE);
    }

    private int themeColor(String theme, Constants.THEME_DATA data, int defaultColor) {
        return (int) Constants.GetThemeDataNew(getContext(), theme, data, null, null, defaultColor, -1, null);
    }

    public void updateKeyFont(String assetPath) {
        // A null path goes back to the system default typeface; an asset path that does not exist
        // makes createFromAsset throw.
        typeface = assetPath == null ? Typeface.DEFAULT : Typeface.createFromAsset(getContext().getAssets(), assetPath);
        invalidateAllKeys();
    }

    // key text grows with the keyboard size setting (1-5)
    public void updateKeyTextSize() {
        int size = PreferenceUtils.getInstance(getContext()).getIntValue(Constants.KEYBOARD_SIZE_KEY, 2);
        // Size 2 gives 20 sp, and the range 1 to 5 gives 18 to 26 sp.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16 + 2 * size, getResources().getDisplayMetrics());
        invalidateAllKeys();
    }

    public boolean isCapsLock() {
        return capsLock;
    }

    public void setCapsLock(boolean capsLock) {
        this.capsLock = capsLock;
        invalidateAllKeys();
    }

    // the enter key shows the editor's action
    public void updateEditorInfoIcon(int imeOptions) {
        // Compared with the whole imeOptions value, so a value that carries flags besides the
        // action falls to the default and the key keeps its own label.
        switch (imeOptions) {
            case EditorInfo.IME_ACTION_GO:
                enterLabel = "→";
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterLabel = "⇥";
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterLabel = "🔍";
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterLabel = "➤";
                break;
            case EditorInfo.IME_ACTION_DONE:
                enterLabel = "✓";
                break;
            default:
                enterLabel = null;
        }
        invalidateAllKeys();
    }

    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        // The subtype's display name, resolved against this app's resources, becomes the space
        // key's label.
        spaceLabel = subtype.getDisplayName(getContext(), getContext().getPackageName(), getContext().getApplicationInfo());
        invalidateAllKeys();
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        // The superclass result says whether a popup keyboard was opened for the key.
        popupShown = super.onLongPress(key);
        return popupShown;
    }

    public boolean isPopupKeyboard() {
        return popupShown;
    }

    public void dismissPopupKeyboard() {
        popupShown = false;
        handleBack();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Filled even when no keyboard is set, so the view is never left blank of its theme
        // colour.
        canvas.drawColor(backgroundColor);
        Keyboards keyboard = getKeyboard();
        if (keyboard == null) return;
        // A 3 dp inset on each side, reused as the corner radius: on a density-2 screen a 100 px
        // key draws 88 px wide with 6 px corners.
        float gap = 3 * getResources().getDisplayMetrics().density;
        paint.setTypeface(typeface);
        for (Keyboard.Key key : keyboard.getKeys()) {
            rect.set(key.x + gap, key.y + gap, key.x + key.width - gap, key.y + key.height - gap);
            // A pressed key, or one switched on, is filled with the text colour at alpha 90 of 255
            // in place of the key colour.
            boolean lit = key.pressed || key.on;
            paint.setColor(lit ? keyTextColor : keyColor);
            // setColor also sets alpha from the colour, so the alpha has to be set after it.
            paint.setAlpha(lit ? 90 : 255);
            canvas.drawRoundRect(rect, gap, gap, paint);
            CharSequence label = getLabel(key, keyboard.isShifted());
            if (label == null) continue;
            // Set again because the fill may have left the key colour and a lowered alpha on the
            // paint.
            paint.setColor(keyTextColor);
            // Labels longer than two characters draw at 60 percent: 20 sp becomes 12 sp.
            paint.setTextSize(label.length() > 2 ? textSize * 0.6f : textSize);
            // Moving the baseline by half of ascent plus descent centres the text vertically in
            // the key rectangle.
            canvas.drawText(label, 0, label.length(), rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    private CharSequence getLabel(Keyboard.Key key, boolean shifted) {
        // The case is chosen by the key's first code only.
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_SHIFT:
                // The glyph changes only when caps lock is on and the label is the plain shift
                // glyph; contentEquals needs key.label to be non-null here.
                return capsLock && "⇧".contentEquals(key.label) ? "⇪" : key.label;
            // 10 is the newline character code, and 32 below is the space character code.
            case 10:
                return enterLabel != null ? enterLabel : key.label;
            case 32:
                return spaceLabel;
        }
        // Only single-character labels follow the shift state; toUpperCase uses the default
        // locale.
        if (shifted && key.label != null && key.label.length() == 1) return key.label.toString().toUpperCase();
        return key.label;
    }
}
