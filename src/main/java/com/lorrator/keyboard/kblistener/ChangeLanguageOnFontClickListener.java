/*
 * Single no-argument callback; implementers learn only that the event occurred.
 */
package com.lorrator.keyboard.kblistener;

public interface ChangeLanguageOnFontClickListener {
    void onFontClicked();
}
