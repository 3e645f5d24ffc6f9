/*
 * Converts between key names such as "COMMA" or "BUTTON_A" and the short labels shown for them,
 * and maps names to Android key codes. getSymbol and getNormalKey are inverse lookups over one
 * table, which getKeyCodeSpecial rebuilds on every call. Gamepad labels are padded with spaces,
 * and that padding is how isHandKeyBySpace tells them apart. keyCodeFromString and isGamepadButton
 * extend KeyEvent's own checks with the custom code 666 and a few extra codes.
 */
package com.melsavio.keymap.util;

import android.util.ArrayMap;
import android.view.KeyEvent;

import java.util.Map;
import java.util.Set;

public class KeyCodeSpecial {
    /**
     * Returns the label for a name in the table: "DPAD_UP" gives an up arrow and "BUTTON_A" gives
     * " A ". Any other name, such as "A", comes back unchanged.
     */
    public static String getSymbol(String key){
        ArrayMap<String,String> mdata = getKeyCodeSpecial();
        if(mdata.containsKey(key)){
            return mdata.get(key);
        }
        return key;
    }

    /**
     * Searches linearly by value. The table's labels are all distinct, so each label maps back to
     * exactly one name, e.g. " LT " gives "BUTTON_L2". A label not in the table, including an
     * unpadded "A", is returned as given.
     */
    public static  String getNormalKey(String value){
        ArrayMap<String,String> mdata = getKeyCodeSpecial();
        Set<Map.Entry<String,String>> entries = mdata.entrySet();
        for(Map.Entry<String,String> entry:entries){
            if(entry.getValue().equals(value)){
                return entry.getKey();
            }
        }
        return value;
    }

    /**
     * Builds a fresh map on every call, so each lookup pays for the whole table but callers never
     * share a mutable map.
     */
    private static ArrayMap<String,String> getKeyCodeSpecial(){
        ArrayMap<String,String> mdata = new ArrayMap<>();
        mdata.put("COMMA",",");
        mdata.put("PERIOD",".");
        mdata.put("DEL","BACK");
        mdata.put("SLASH","/");
        mdata.put("BACKSLASH","\\");
        mdata.put("LEFT_BRACKET","[");
        mdata.put("RIGHT_BRACKET","]");
        mdata.put("GRAVE","～");
        mdata.put("SEMICOLON",";");
        mdata.put("APOSTROPHE","\"");
        mdata.put("FORWARD_DEL","Del");
        mdata.put("EQUALS","=");
        mdata.put("MINUS","-");
        mdata.put("ESCAPE","ESC");
        mdata.put("DPAD_UP","\u2191");
        mdata.put("DPAD_DOWN","\u2193");
        mdata.put("DPAD_LEFT","\u2190");
        mdata.put("DPAD_RIGHT","\u2192");
        // Keyed by the text "666", so getNormalKey on this label gives the same number that
        // keyCodeFromString returns for it.
        mdata.put("666", "右摇杆");
        // Gamepad labels carry a leading and a trailing space; isHandKeyBySpace depends on the
        // leading one.
        mdata.put("BUTTON_L2", " LT ");
        mdata.put("BUTTON_L1", " LB ");
        mdata.put("BUTTON_THUMBL", " LS ");
        mdata.put("BUTTON_THUMBR", " RS ");
        mdata.put("BUTTON_SELECT", " SELECT ");
        mdata.put("BUTTON_START", " START ");
        mdata.put("BUTTON_R2", " RT ");
        mdata.put("BUTTON_R1", " RB ");
        mdata.put("BUTTON_Y", " Y ");
        mdata.put("BUTTON_X", " X ");
        mdata.put("BUTTON_A", " A ");
        mdata.put("BUTTON_B", " B ");
        return mdata;
    }

    public static int keyCodeFromString(String symbolicName) {
        // KeyEvent has no name for the right-stick label, so it is turned into the custom code 666
        // here, whether it comes as the label or as the name Utils.keyText2Key builds from it.
        if (symbolicName.equals("右摇杆") || symbolicName.equals("KEYCODE_666")) {
            return 666;
        }
        return KeyEvent.keyCodeFromString(symbolicName);
    }

    public static boolean isGamepadButton(int keyCode) {

        // 666 is the custom code used for the right stick
        if (keyCode == 666) return true;
        if (keyCode == 295) {
            return true;
        }
        if (keyCode == 296) {
            return true;
        }
        if (keyCode == 297) {
            return true;
        }
        // KeyEvent.isGamepadButton does not count the four D-pad codes, so they are accepted here
        // before it is consulted.
        if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        return KeyEvent.isGamepadButton(keyCode);
    }

    /**
     * True for the padded gamepad labels from the table, such as " A ". The right-stick label has
     * no leading space, so it gives false.
     */
    public static boolean isHandKeyBySpace(String key){
        return key.startsWith(" ");
    }
}
