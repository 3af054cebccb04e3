/*
 * Subclass of the platform KeyboardView whose getKeyboard() casts the attached keyboard to
 * Keyboards, so a plain Keyboard set on it makes that call throw ClassCastException. Its listener
 * interface adds nothing to the platform one.
 */
package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;
import android.util.AttributeSet;

public class KeyboardView extends android.inputmethodservice.KeyboardView {

    public interface OnKeyboardActionListener extends android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Keyboards getKeyboard() {
        return (Keyboards) super.getKeyboard();
    }
}
