/*
 * Forwards a tag and message to Log.d at debug level.
 */
package com.lorrator.keyboard.kbutils;

import android.util.Log;

public class LOG {
    public static void CustomLog(String tag, String message) {
        Log.d(tag, message);
    }
}
