/*
 * Stand-in for the OS this app was written for: its activity manager answers two questions stock
 * Android has no call for. Under Robolectric, ActivityManagerNative.getDefault() gives an
 * IActivityManager that reports the display's size as the real screen size and no navigation
 * bar, and default values for everything else.
 */
package host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * Replaces the activity manager with a proxy that gives the system display's size as the real
 * screen size, reports no navigation bar, and returns zero, false or null for every other call.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {

    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRealScreenSize":
                            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                            return new int[]{metrics.widthPixels, metrics.heightPixels};
                        case "isNavigationBarShown":
                            return false;
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
    }

    private static Object defaultValue(Class<?> type) {
        // A one-element array of a primitive type holds that type's default value.
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
