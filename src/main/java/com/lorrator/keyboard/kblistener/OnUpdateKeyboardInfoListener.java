/*
 * Four callbacks; only onChangeSize carries data, the new keyboard size as an int.
 */
package com.lorrator.keyboard.kblistener;

public interface OnUpdateKeyboardInfoListener {
    void onChangeSize(int keyboardSize);
    void onUpdateCandidateBackground();
    void onUpdateSoundVibrationDictionarySettings();
    void onUpdateFonts();
}
