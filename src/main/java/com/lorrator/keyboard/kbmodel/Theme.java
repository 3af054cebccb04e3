/*
 * Immutable description of a keyboard theme: a display name, a thumbnail drawable id, a background
 * name that Constants uses as the lookup key, and a colour array indexed by THEME_DATA ordinal.
 */
package com.lorrator.keyboard.kbmodel;

public class Theme {
    private final String themeName;
    private final int thumb;
    private final String background;
    private final int[] colors;

    // colors in the order of Constants.THEME_DATA
    public Theme(String themeName, int thumb, String background, int... colors) {
        this.themeName = themeName;
        this.thumb = thumb;
        this.background = background;
        this.colors = colors;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getThumb() {
        return thumb;
    }

    public String getBackground() {
        return background;
    }

    public int[] getColors() {
        return colors;
    }
}
