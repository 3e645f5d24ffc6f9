/*
 * Application subclass that only publishes itself in a static field at startup.
 */
package com.melsavio.keymap;

import android.app.Application;
import android.content.Context;

public class KeyMapApplication extends Application {

    /**
     * The application context, for the helpers that have no context of their own.
     */
    public static Context app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so the field is null before the application is created.
        app = this;
    }
}
