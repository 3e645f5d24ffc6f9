/*
 * Reads one system property through the platform SystemProperties API.
 */
package com.melsavio.keymap.util;

import android.os.SystemProperties;

public class SystemPropertyUtils {

    /**
     * The device maker, as the system property ro.product.manufacturer gives it.
     */
    public static String getSystemProperty() {
        // Gives an empty string when the property is unset.
        return SystemProperties.get("ro.product.manufacturer", "");
    }
}
