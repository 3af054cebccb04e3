package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;
import android.inputmethodservice.Keyboard;

// A keyboard parsed from res/xml; key heights in %p are fractions of the given height
public class Keyboards extends Keyboard {

    public Keyboards(Context context, int xmlLayoutResId, int modeId, int width, int height) {
        super(context, xmlLayoutResId, modeId, width, height);
    }
}
