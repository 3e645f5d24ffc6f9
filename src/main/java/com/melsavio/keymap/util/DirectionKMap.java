/*
 * Classifies an int type code into three inclusive ranges: 1–4, 5–8 and 11–20. Codes such as 0, 9
 * or 10 match none of them.
 */
package com.melsavio.keymap.util;

public class DirectionKMap {


    public static boolean isPadNavigation(int type) {
        return (type >= 1) && (type <= 4);
    }

    public static boolean isKeySmartKill(int type) {
        return (11 <= type) && (type <= 20);
    }

    public static boolean isPadSpecial(int type) {
        return (5 <= type) && (type <= 8);
    }

}
