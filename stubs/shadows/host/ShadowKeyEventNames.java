/*
 * Stand-in for a native part of the Android host that Robolectric leaves out: the key code to
 * key name table behind KeyEvent.keyCodeToString (without it every key shows as its number). The
 * names are those of KeyEvent's KEYCODE_ constants; Robolectric's own shadow still turns names
 * into codes.
 */
package host;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers KeyEvent's native key-name lookup from its KEYCODE_ constants, read by reflection; when
 * two constants share a code, the first one listed keeps the name.
 */
@Implements(KeyEvent.class)
public class ShadowKeyEventNames extends ShadowKeyEvent {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (Field field : KeyEvent.class.getFields()) {
            if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class
                    && Modifier.isStatic(field.getModifiers())) {
                try {
                    NAMES.putIfAbsent(field.getInt(null), field.getName().substring("KEYCODE_".length()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) {
        return NAMES.get(keyCode);
    }
}
