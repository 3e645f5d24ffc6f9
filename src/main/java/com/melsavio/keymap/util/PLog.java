/*
 * Thin wrappers over android.util.Log that give every line one fixed tag unless a tag is passed,
 * plus the DEBUG switch.
 */
package com.melsavio.keymap.util;

import android.util.Log;

public class PLog {
    /**
     * Debug builds keep the joystick ranges to themselves (Utils.saveRockRange).
     */
    public static final boolean DEBUG = false;

    private static final String TAG = "KeyMap";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The only method that takes its own tag.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
