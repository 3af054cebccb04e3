/*
 * Paired no-argument callbacks for the keyboard opening and closing.
 */
package com.lorrator.keyboard.kblistener;

public interface OnKeyboardStateListener {
    void keyboardOpen();
    void keyboardClose();
}
