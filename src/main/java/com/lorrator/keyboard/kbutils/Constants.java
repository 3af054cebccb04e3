/*
 * Holds preference key names, the keyboard and theme enums, and the built-in theme list.
 * getThemes() builds a fresh list of four themes on each call. GetThemeDataNew looks a theme up by
 * its background name and returns the colour at the THEME_DATA ordinal of the requested item.
 */
package com.lorrator.keyboard.kbutils;

import android.content.Context;
import android.graphics.Color;

import com.lorrator.keyboard.R;
import com.lorrator.keyboard.kbmodel.Theme;

import java.util.ArrayList;

public class Constants {
    public static final String SOUND_KEY = "sound";
    public static final String SOUND_AMOUNT_KEY = "sound_amount";
    public static final String VIBRATION_KEY = "vibration";
    public static final String VIBRATION_AMOUNT_KEY = "vibration_amount";
    public static final int VIBRATION_AMOUNT_DEFAULT = 25;
    public static final String SUGGESTIONS_KEY = "suggestions";
    public static final String THEME_KEY = "theme_position";
    public static final String SELECTED_THEME = "selected_theme";
    public static final String KEYBOARD_SIZE_KEY = "keyboard_size";
    public static final String LANGUAGE_PREF = "language";
    public static final String IS_FROM_KEYBOARD = "is_from_keyboard";

    public enum KEYBOARD_TYPE {
        KEYBOARD_QWERTY, KEYBOARD_SYMBOL_NORMAL, KEYBOARD_SYMBOL_SHIFT,
        KEYBOARD_OTHER, KEYBOARD_OTHER_SYMBOL_NORMAL, KEYBOARD_OTHER_SYMBOL_SHIFT
    }

    // colours of a theme, in this order in each Theme
    public enum THEME_DATA {
        BACKGROUND_COLOR, KEY_COLOR, KEY_TEXT_COLOR, SUGGESTION_TEXT_COLOR
    }

    public static ArrayList<Theme> getThemes() {
        // New list and new Theme objects on each call, so a caller can change its list without
        // affecting any other caller.
        ArrayList<Theme> themes = new ArrayList<>();
        themes.add(new Theme("Dark", R.drawable.theme_dark, "theme_dark",
                Color.parseColor("#212121"), Color.parseColor("#424242"), Color.WHITE, Color.WHITE));
        themes.add(new Theme("Light", R.drawable.theme_light, "theme_light",
                Color.parseColor("#ECEFF1"), Color.WHITE, Color.BLACK, Color.DKGRAY));
        themes.add(new Theme("Blue", R.drawable.theme_blue, "theme_blue",
                Color.parseColor("#0D47A1"), Color.parseColor("#1976D2"), Color.WHITE, Color.parseColor("#BBDEFB")));
        themes.add(new Theme("Steppe", R.drawable.theme_steppe, "theme_steppe",
                Color.parseColor("#33691E"), Color.parseColor("#689F38"), Color.parseColor("#FFF59D"), Color.parseColor("#FFF59D")));
        return themes;
    }

    // the theme's value for data, or defaultColor for a theme that is not in the list
    public static Object GetThemeDataNew(Context context, String theme, THEME_DATA data,
                                         Object defaultDrawable, String defaultName, int defaultColor,
                                         int defaultSize, Object defaultValue) {
        // Rebuilds the whole theme list on every lookup; the match is on the background name, such
        // as "theme_blue", not on the display name "Blue".
        for (Theme item : getThemes()) {
            if (item.getBackground().equals(theme)) {
                // Example: "theme_light" with KEY_TEXT_COLOR (ordinal 2) returns Color.BLACK,
                // boxed as an Integer.
                return item.getColors()[data.ordinal()];
            }
        }
        // A null theme name also reaches this line, because equals(null) is false; context and
        // every default other than defaultColor go unused.
        return defaultColor;
    }
}
