/*
 * Callback receiving a suggestion as an untyped Object that implementers must cast.
 */
package com.lorrator.keyboard.kblistener;

public interface OnCustomSuggestionListener {
    void onSelectSuggestion(Object suggestion);
}
