package com.lorrator.keyboard.handler;

import android.content.Context;
import android.util.Log;

// Logs an uncaught exception, then hands it on to the handler it replaced (ACRA's, once ACRA is started)
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Context context) {
        mContext = context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ExceptionHandler", mContext.getPackageName() + " crashed in " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
