/*
 * No-argument click callback; ThemeSelectionActivity hands one to KbThemeAdapter.
 */
package com.lorrator.keyboard.kblistener;

public interface MyOnClickListener {
    void onClick();
}
