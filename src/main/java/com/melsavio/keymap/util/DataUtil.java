package com.melsavio.keymap.util;

import android.view.KeyEvent;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.KeyMapApplication;

import java.util.ArrayList;

/**
 * Builds the default key-mapping layouts and stores the joystick ranges. Positions are fractions
 * of the screen height, so a layout keeps its shape on any width. Most x values are measured
 * leftward from the right edge.
 */
public class DataUtil {
    /**
     * Holds 0, so every entry given this modifier carries 0. It is not final, so reassigning it
     * changes every list built after that.
     */
    public static int KEYCODE_CTRL_LEFT = 0;

    /**
     * Returns the stored ranges split on "-". The number of parts follows the stored string and is
     * not checked here.
     */
    public static String[] getJoyStickRanges() {
        String str = PreferenceUtils.getJoyRanges();
        // A stored value with no "-" falls through to the defaults. This covers a value saved from
        // an empty or one-element array.
        if (str.contains("-")) {
            // Only stored values are pushed through saveRockRange here. The fallback branch
            // returns defaults without calling it, unlike getDefaultJoyStickRanges.
            Utils.saveRockRange(str.split("-"));
            return str.split("-");
        } else {
            return new String[]{"10", "100", "10", "100"};
        }
    }

    public static String[] getDefaultJoyStickRanges() {
        Utils.saveRockRange(new String[]{"10", "100", "10", "100"});
        return new String[]{"10", "100", "10", "100"};
    }

    /**
     * Clamps each entry into 0..100 in place, so the caller's array changes too. A non-numeric
     * entry throws NumberFormatException inside the loop, before either store runs.
     */
    public static void saveJoyStickRanges(String[] strings) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            // Clamping has to run before the join. A negative value would add an extra "-" to the
            // stored string, and the read side would split it into the wrong parts. Example:
            // {"-5","120","10","90"} is stored as "0-100-10-90".
            if (Integer.valueOf(strings[i]) < 0) {
                strings[i] = "0";
            } else if (Integer.valueOf(strings[i]) > 100) {
                strings[i] = "100";
            }
            if (i == strings.length - 1) {
                builder.append(strings[i]);
            } else {
                builder.append(strings[i]).append("-");
            }
        }
        // Both stores get the clamped values, so Utils and the preference stay in step.
        Utils.saveRockRange(strings);
        PreferenceUtils.putJoyRanges(builder.toString());
    }

    public static ArrayList<KeyMappingInfo> getRealMapInfo() {
        int width = Utils.getWidth();
        int height = Utils.getHeight();
        // Example: 1920x1080 gives 1.78 and the wide layout. 1024x768 gives 1.3333, which is under
        // the threshold, so exact 4:3 uses the small one. A height of 0 gives Infinity, which
        // picks wide, and 0/0 gives NaN, which picks small.
        float ratio = width * 1.0f / height;
        // Screens wider than roughly 4:3 use the wide layout
        if (ratio > 1.3343334f) {
            return getRealMapInfoBig(width, height);
        } else {
            return getRealMapInfoSmall(width, height);
        }
    }

    /**
     * Uses the same threshold as getRealMapInfo. Change both together, or a screen could get
     * mismatched keyboard and joystick layouts.
     */
    public static ArrayList<KeyMappingInfo> getJoystickMapInfo() {
        int width = Utils.getWidth();
        int height = Utils.getHeight();
        float ratio = width * 1.0f / height;
        // Screens wider than roughly 4:3 use the wide layout
        if (ratio > 1.3343334f) {
            return getJoystickMapInfoBig(width, height);
        } else {
            return getJoystickMapInfoSmall(width, height);
        }
    }

    /**
     * Keyboard layout for wide screens, 12 entries.
     */
    public static ArrayList<KeyMappingInfo> getRealMapInfoBig(int width, int height) {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();

        KeyMappingInfo infoQ = KeyMappingInfo.obtain();
        infoQ.x = width - height * 0.452f;
        infoQ.y = height * 0.843f;
        // Example, height 1080: y = 910.44, and (1080 - 910.44) * 1.1 = 186.5, truncated to 186.
        // This is computed from the unshifted y, before the next line moves it.
        infoQ.distance = (int) ((height - infoQ.y) * 1.1f);
        // The cast truncates only the gap, not the product. With height 1080: (int) 169.56 = 169,
        // times 0.24 is 40.56, so y becomes 951.0.
        infoQ.y += (int) (height - infoQ.y) * 0.24f;
        infoQ.direction = 12;
        infoQ.keyCode = KeyEvent.KEYCODE_Q;
        infoQ.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoQ);

        KeyMappingInfo infoW = KeyMappingInfo.obtain();
        infoW.x = width - height * 0.344f;
        infoW.y = height * 0.694f;
        // W, E and F reuse Q's distance, so all four share one value, and Q must be built first.
        infoW.distance = infoQ.distance;
        infoW.direction = 13;
        infoW.keyCode = KeyEvent.KEYCODE_W;
        infoW.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoW);

        KeyMappingInfo infoE = KeyMappingInfo.obtain();
        // Nudges E right by a quarter of Q's distance, which is 46.5 px at height 1080. The small
        // layout and both joystick layouts leave this out.
        infoE.x = width - height * 0.196f + infoQ.distance * 0.25f;
        infoE.y = height * 0.58599997f;
        infoE.distance = infoQ.distance;
        infoE.direction = 14;
        infoE.keyCode = KeyEvent.KEYCODE_E;
        infoE.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoE);

        KeyMappingInfo infoMouse = KeyMappingInfo.obtain();
        infoMouse.x = height * 0.217f;
        infoMouse.y = height * 0.790f;
        // The only size based on density rather than height, so it does not scale with the screen.
        infoMouse.distance = Utils.dip2px(KeyMapApplication.app, 75);
        infoMouse.direction = 8;
        infoMouse.keyCode = 289;
        infoMouse.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoMouse);

        KeyMappingInfo infoSpace = KeyMappingInfo.obtain();
        infoSpace.x = width - height * 0.154f;
        infoSpace.y = height * 0.846f;
        infoSpace.distance = 0;
        infoSpace.direction = 0;
        infoSpace.keyCode = KeyEvent.KEYCODE_SPACE;
        infoSpace.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSpace);

        KeyMappingInfo infoB = KeyMappingInfo.obtain();
        infoB.x = width - height * 0.879f;
        infoB.y = height * 0.893f;
        infoB.distance = 0;
        infoB.direction = 0;
        infoB.keyCode = KeyEvent.KEYCODE_B;
        infoB.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoB);

        KeyMappingInfo infoD = KeyMappingInfo.obtain();
        infoD.x = width - height * 0.745f;
        infoD.y = height * 0.893f;
        infoD.distance = 0;
        infoD.direction = 0;
        infoD.keyCode = KeyEvent.KEYCODE_D;
        infoD.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoD);

        KeyMappingInfo infoF = KeyMappingInfo.obtain();
        infoF.x = width - height * 0.606f;
        infoF.y = height * 0.893f;
        infoF.distance = infoQ.distance;
        infoF.direction = 15;
        infoF.keyCode = KeyEvent.KEYCODE_F;
        infoF.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF);

        KeyMappingInfo infoTab = KeyMappingInfo.obtain();
        infoTab.x = width - height * 0.140f;
        infoTab.y = height * 0.236f;
        infoTab.distance = 0;
        infoTab.direction = 20;
        infoTab.keyCode = KeyEvent.KEYCODE_TAB;
        infoTab.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoTab);

        KeyMappingInfo infoF1 = KeyMappingInfo.obtain();
        infoF1.x = width - height * 0.546f;
        infoF1.y = height * 0.776f;
        infoF1.distance = 0;
        infoF1.direction = 0;
        infoF1.keyCode = KeyEvent.KEYCODE_F1;
        infoF1.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF1);

        KeyMappingInfo infoF2 = KeyMappingInfo.obtain();
        infoF2.x = width - height * 0.437f;
        infoF2.y = height * 0.59000003f;
        infoF2.distance = 0;
        infoF2.direction = 0;
        infoF2.keyCode = KeyEvent.KEYCODE_F2;
        infoF2.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF2);

        KeyMappingInfo infoF3 = KeyMappingInfo.obtain();
        infoF3.x = width - height * 0.255f;
        infoF3.y = height * 0.48000002f;
        infoF3.distance = 0;
        infoF3.direction = 0;
        infoF3.keyCode = KeyEvent.KEYCODE_F3;
        infoF3.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF3);
        return infos;
    }

    /**
     * Keyboard layout for narrow screens. It has the same 12 keys, with right-edge offsets
     * multiplied by 0.89 and different y fractions. Here Q is not shifted down and E is not nudged
     * right.
     */
    public static ArrayList<KeyMappingInfo> getRealMapInfoSmall(int width, int height) {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();

        KeyMappingInfo infoQ = KeyMappingInfo.obtain();
        infoQ.x = width - height * 0.452f * 0.89f;
        infoQ.y = height * 0.86027f;
        // Example, height 768: y = 660.69, and 107.31 * 1.1 = 118.04, truncated to 118.
        infoQ.distance = (int) ((height - infoQ.y) * 1.1f);
        infoQ.direction = 12;
        infoQ.keyCode = KeyEvent.KEYCODE_Q;
        infoQ.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoQ);

        KeyMappingInfo infoW = KeyMappingInfo.obtain();
        infoW.x = width - height * 0.344f * 0.89f;
        infoW.y = height * 0.72766f;
        infoW.distance = infoQ.distance;
        infoW.direction = 13;
        infoW.keyCode = KeyEvent.KEYCODE_W;
        infoW.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoW);

        KeyMappingInfo infoE = KeyMappingInfo.obtain();
        infoE.x = width - height * 0.196f * 0.89f;
        infoE.y = height * 0.63154f;
        infoE.distance = infoQ.distance;
        infoE.direction = 14;
        infoE.keyCode = KeyEvent.KEYCODE_E;
        infoE.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoE);

        KeyMappingInfo infoMouse = KeyMappingInfo.obtain();
        infoMouse.x = height * 0.217f * 0.89f;
        infoMouse.y = height * 0.8131f;
        infoMouse.distance = Utils.dip2px(KeyMapApplication.app, 75);
        infoMouse.direction = 8;
        infoMouse.keyCode = 289;
        infoMouse.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoMouse);

        KeyMappingInfo infoSpace = KeyMappingInfo.obtain();
        infoSpace.x = width - height * 0.154f * 0.89f;
        infoSpace.y = height * 0.86294f;
        infoSpace.distance = 0;
        infoSpace.direction = 0;
        infoSpace.keyCode = KeyEvent.KEYCODE_SPACE;
        infoSpace.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSpace);

        KeyMappingInfo infoB = KeyMappingInfo.obtain();
        infoB.x = width - height * 0.879f * 0.89f;
        infoB.y = height * 0.90477f;
        infoB.distance = 0;
        infoB.direction = 0;
        infoB.keyCode = KeyEvent.KEYCODE_B;
        infoB.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoB);

        KeyMappingInfo infoD = KeyMappingInfo.obtain();
        infoD.x = width - height * 0.745f * 0.89f;
        infoD.y = height * 0.90477f;
        infoD.distance = 0;
        infoD.direction = 0;
        infoD.keyCode = KeyEvent.KEYCODE_D;
        infoD.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoD);

        KeyMappingInfo infoF = KeyMappingInfo.obtain();
        infoF.x = width - height * 0.606f * 0.89f;
        infoF.y = height * 0.90477f;
        infoF.distance = infoQ.distance;
        infoF.direction = 15;
        infoF.keyCode = KeyEvent.KEYCODE_F;
        infoF.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF);

        KeyMappingInfo infoTab = KeyMappingInfo.obtain();
        // The only right-edge offset in this layout that is not multiplied by 0.89.
        infoTab.x = width - height * 0.147f ;
        infoTab.y = height * 0.344f;
        infoTab.distance = 0;
        infoTab.direction = 20;
        infoTab.keyCode = KeyEvent.KEYCODE_TAB;
        infoTab.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoTab);

        KeyMappingInfo infoF1 = KeyMappingInfo.obtain();
        infoF1.x = width - height * 0.546f * 0.89f;
        infoF1.y = height * 0.80064f;
        infoF1.distance = 0;
        infoF1.direction = 0;
        infoF1.keyCode = KeyEvent.KEYCODE_F1;
        infoF1.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF1);

        KeyMappingInfo infoF2 = KeyMappingInfo.obtain();
        infoF2.x = width - height * 0.437f * 0.89f;
        infoF2.y = height * 0.6351f;
        infoF2.distance = 0;
        infoF2.direction = 0;
        infoF2.keyCode = KeyEvent.KEYCODE_F2;
        infoF2.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF2);

        KeyMappingInfo infoF3 = KeyMappingInfo.obtain();
        infoF3.x = width - height * 0.255f * 0.89f;
        infoF3.y = height * 0.53720003f;
        infoF3.distance = 0;
        infoF3.direction = 0;
        infoF3.keyCode = KeyEvent.KEYCODE_F3;
        infoF3.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF3);
        return infos;
    }

    /**
     * Joystick layout for wide screens. It reuses the keyboard layout's positions and directions
     * and adds Start, Select, View, State, Map and LTX, for 16 entries. Codes are gamepad ones,
     * with arrow-pad codes on the F1 to F3 spots.
     */
    public static ArrayList<KeyMappingInfo> getJoystickMapInfoBig(int width, int height) {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();

        KeyMappingInfo infoQ = KeyMappingInfo.obtain();
        infoQ.x = width - height * 0.452f;
        infoQ.y = height * 0.843f;
        // Unlike the keyboard wide layout, y is not shifted after this, so entries here sit higher
        // than their keyboard counterparts.
        infoQ.distance = (int) ((height - infoQ.y) * 1.1f);
        infoQ.direction = 12;
        infoQ.keyCode = 666;
        infoQ.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L1;
        infos.add(infoQ);

        KeyMappingInfo infoW = KeyMappingInfo.obtain();
        infoW.x = width - height * 0.344f;
        infoW.y = height * 0.694f;
        infoW.distance = infoQ.distance;
        infoW.direction = 13;
        infoW.keyCode = 666;
        infoW.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_R1;
        infos.add(infoW);

        KeyMappingInfo infoE = KeyMappingInfo.obtain();
        infoE.x = width - height * 0.196f;
        infoE.y = height * 0.58599997f;
        infoE.distance = infoQ.distance;
        infoE.direction = 14;
        infoE.keyCode = 666;
        infoE.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_R2;
        infos.add(infoE);

        KeyMappingInfo infoMouse = KeyMappingInfo.obtain();
        infoMouse.x = height * 0.217f;
        infoMouse.y = height * 0.790f;
        infoMouse.distance = Utils.dip2px(KeyMapApplication.app, 75);
        infoMouse.direction = 6;
        infoMouse.keyCode = 296;
        infoMouse.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoMouse);

        KeyMappingInfo infoSpace = KeyMappingInfo.obtain();
        infoSpace.x = width - height * 0.154f;
        infoSpace.y = height * 0.846f;
        infoSpace.distance = 0;
        infoSpace.direction = 0;
        infoSpace.keyCode = KeyEvent.KEYCODE_BUTTON_A;
        infoSpace.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSpace);

        KeyMappingInfo infoB = KeyMappingInfo.obtain();
        infoB.x = width - height * 0.879f;
        infoB.y = height * 0.893f;
        infoB.distance = 0;
        infoB.direction = 0;
        // B and D both use BUTTON_Y and differ only in keyCodeModifier, BUTTON_L2 against 0.
        infoB.keyCode = KeyEvent.KEYCODE_BUTTON_Y;
        infoB.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoB);

        KeyMappingInfo infoD = KeyMappingInfo.obtain();
        infoD.x = width - height * 0.745f;
        infoD.y = height * 0.893f;
        infoD.distance = 0;
        infoD.direction = 0;
        infoD.keyCode = KeyEvent.KEYCODE_BUTTON_Y;
        infoD.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoD);

        KeyMappingInfo infoF = KeyMappingInfo.obtain();
        infoF.x = width - height * 0.606f;
        infoF.y = height * 0.893f;
        infoF.distance = infoQ.distance;
        infoF.direction = 15;
        infoF.keyCode = 666;
        infoF.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_THUMBL;
        infos.add(infoF);

        KeyMappingInfo infoTab = KeyMappingInfo.obtain();
        infoTab.x = width - height * 0.140f;
        infoTab.y = height * 0.236f;
        infoTab.distance = 0;
        infoTab.direction = 20;
        infoTab.keyCode = KeyEvent.KEYCODE_BUTTON_THUMBR;
        infoTab.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoTab);

        KeyMappingInfo infoF1 = KeyMappingInfo.obtain();
        infoF1.x = width - height * 0.546f;
        infoF1.y = height * 0.776f;
        infoF1.distance = 0;
        infoF1.direction = 0;
        infoF1.keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        infoF1.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF1);

        KeyMappingInfo infoF2 = KeyMappingInfo.obtain();
        infoF2.x = width - height * 0.437f;
        infoF2.y = height * 0.59000003f;
        infoF2.distance = 0;
        infoF2.direction = 0;
        infoF2.keyCode = KeyEvent.KEYCODE_DPAD_UP;
        infoF2.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF2);

        KeyMappingInfo infoF3 = KeyMappingInfo.obtain();
        infoF3.x = width - height * 0.255f;
        infoF3.y = height * 0.48000002f;
        infoF3.distance = 0;
        infoF3.direction = 0;
        infoF3.keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        infoF3.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF3);

        KeyMappingInfo infoStart = KeyMappingInfo.obtain();
        infoStart.x = height * 0.187f;
        infoStart.y = height * 0.400f;
        infoStart.distance = 0;
        infoStart.direction = 0;
        infoStart.keyCode = KeyEvent.KEYCODE_BUTTON_START;
        infoStart.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoStart);

        KeyMappingInfo infoSelect = KeyMappingInfo.obtain();
        infoSelect.x = height * 0.186f;
        infoSelect.y = height * 0.505f;
        infoSelect.distance = 0;
        infoSelect.direction = 0;
        infoSelect.keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
        infoSelect.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSelect);

        KeyMappingInfo infoView = KeyMappingInfo.obtain();
        infoView.x = width - height * 0.452f;
        infoView.y = height * 0.2f;
        // The distance is the full screen height, not a share of Q's.
        infoView.distance = height;
        infoView.direction = 16;
        infoView.keyCode = 666;
        infoView.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoView);

        KeyMappingInfo infoState = KeyMappingInfo.obtain();
        infoState.x = width - height * 0.118f;
        infoState.y = height * 0.04f;
        infoState.distance = 0;
        infoState.direction = 0;
        infoState.keyCode = KeyEvent.KEYCODE_BUTTON_R2;
        infoState.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoState);

        KeyMappingInfo infoMap = KeyMappingInfo.obtain();
        infoMap.x = height * 0.352f;
        infoMap.y = height * 0.292f;
        infoMap.distance = 0;
        infoMap.direction = 0;
        infoMap.keyCode = KeyEvent.KEYCODE_BUTTON_R1;
        infoMap.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoMap);

        KeyMappingInfo infoLTX = KeyMappingInfo.obtain();
        // Copies Tab's x, so Tab must be built before this entry.
        infoLTX.x = infoTab.x;
        infoLTX.y = height * 0.380f;
        infoLTX.distance = 0;
        infoLTX.direction = 0;
        infoLTX.keyCode = KeyEvent.KEYCODE_BUTTON_X;
        infoLTX.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoLTX);
        return infos;
    }

    /**
     * Joystick layout for narrow screens. It has the same 16 entries as the wide one, with most
     * offsets scaled by 0.89.
     */
    public static ArrayList<KeyMappingInfo> getJoystickMapInfoSmall(int width, int height) {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();

        KeyMappingInfo infoQ = KeyMappingInfo.obtain();
        infoQ.x = width - height * 0.452f * 0.89f;
        infoQ.y = height * 0.86027f;
        infoQ.distance = (int) ((height - infoQ.y) * 1.1f);
        infoQ.direction = 12;
        infoQ.keyCode = 666;
        infoQ.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L1;
        infos.add(infoQ);

        KeyMappingInfo infoW = KeyMappingInfo.obtain();
        infoW.x = width - height * 0.344f * 0.89f;
        infoW.y = height * 0.72766f;
        infoW.distance = infoQ.distance;
        infoW.direction = 13;
        infoW.keyCode = 666;
        infoW.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_R1;
        infos.add(infoW);

        KeyMappingInfo infoE = KeyMappingInfo.obtain();
        infoE.x = width - height * 0.196f * 0.89f;
        infoE.y = height * 0.63154f;
        infoE.distance = infoQ.distance;
        infoE.direction = 14;
        infoE.keyCode = 666;
        infoE.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_R2;
        infos.add(infoE);

        KeyMappingInfo infoMouse = KeyMappingInfo.obtain();
        infoMouse.x = height * 0.217f * 0.89f;
        infoMouse.y = height * 0.8131f;
        infoMouse.distance = Utils.dip2px(KeyMapApplication.app, 75);
        infoMouse.direction = 6;
        infoMouse.keyCode = 296;
        infoMouse.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoMouse);

        KeyMappingInfo infoSpace = KeyMappingInfo.obtain();
        infoSpace.x = width - height * 0.154f * 0.89f;
        infoSpace.y = height * 0.86294f;
        infoSpace.distance = 0;
        infoSpace.direction = 0;
        infoSpace.keyCode = KeyEvent.KEYCODE_BUTTON_A;
        infoSpace.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSpace);

        KeyMappingInfo infoB = KeyMappingInfo.obtain();
        infoB.x = width - height * 0.879f * 0.89f;
        infoB.y = height * 0.90477f;
        infoB.distance = 0;
        infoB.direction = 0;
        infoB.keyCode = KeyEvent.KEYCODE_BUTTON_Y;
        infoB.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoB);

        KeyMappingInfo infoD = KeyMappingInfo.obtain();
        infoD.x = width - height * 0.745f * 0.89f;
        infoD.y = height * 0.90477f;
        infoD.distance = 0;
        infoD.direction = 0;
        infoD.keyCode = KeyEvent.KEYCODE_BUTTON_Y;
        infoD.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoD);

        KeyMappingInfo infoF = KeyMappingInfo.obtain();
        infoF.x = width - height * 0.606f * 0.89f;
        infoF.y = height * 0.90477f;
        infoF.distance = infoQ.distance;
        infoF.direction = 15;
        infoF.keyCode = 666;
        infoF.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_THUMBL;
        infos.add(infoF);

        KeyMappingInfo infoTab = KeyMappingInfo.obtain();
        infoTab.x = width - height * 0.147f ;
        infoTab.y = height * 0.344f;
        infoTab.distance = 0;
        infoTab.direction = 20;
        infoTab.keyCode = KeyEvent.KEYCODE_BUTTON_THUMBR;
        infoTab.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoTab);

        KeyMappingInfo infoF1 = KeyMappingInfo.obtain();
        infoF1.x = width - height * 0.546f * 0.89f;
        infoF1.y = height * 0.80064f;
        infoF1.distance = 0;
        infoF1.direction = 0;
        infoF1.keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        infoF1.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF1);

        KeyMappingInfo infoF2 = KeyMappingInfo.obtain();
        infoF2.x = width - height * 0.437f * 0.89f;
        infoF2.y = height * 0.6351f;
        infoF2.distance = 0;
        infoF2.direction = 0;
        infoF2.keyCode = KeyEvent.KEYCODE_DPAD_UP;
        infoF2.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF2);

        KeyMappingInfo infoF3 = KeyMappingInfo.obtain();
        infoF3.x = width - height * 0.255f * 0.89f;
        infoF3.y = height * 0.53720003f;
        infoF3.distance = 0;
        infoF3.direction = 0;
        infoF3.keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        infoF3.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoF3);

        KeyMappingInfo infoStart = KeyMappingInfo.obtain();
        infoStart.x = height * 0.187f * 0.89f;
        infoStart.y = height * 0.400f;
        infoStart.distance = 0;
        infoStart.direction = 0;
        infoStart.keyCode = KeyEvent.KEYCODE_BUTTON_START;
        infoStart.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoStart);

        KeyMappingInfo infoSelect = KeyMappingInfo.obtain();
        infoSelect.x = height * 0.186f * 0.89f;
        infoSelect.y = height * 0.505f;
        infoSelect.distance = 0;
        infoSelect.direction = 0;
        infoSelect.keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
        infoSelect.keyCodeModifier = KEYCODE_CTRL_LEFT;
        infos.add(infoSelect);


        KeyMappingInfo infoView = KeyMappingInfo.obtain();
        infoView.x = width - height * 0.452f * 0.89f;
        infoView.y = height * 0.2f;
        infoView.distance = height;
        infoView.direction = 16;
        infoView.keyCode = 666;
        infoView.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoView);

        KeyMappingInfo infoState = KeyMappingInfo.obtain();
        // Scaled by 0.921 rather than 0.89. The y works out to height * 0.0132, about 10 px at
        // height 768.
        infoState.x = width - height * 0.118f * 0.921f;
        infoState.y = height * 0.15f * 0.088f;
        infoState.distance = 0;
        infoState.direction = 0;
        infoState.keyCode = KeyEvent.KEYCODE_BUTTON_R2;
        infoState.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoState);

        KeyMappingInfo infoMap = KeyMappingInfo.obtain();
        infoMap.x = height * 0.352f * 0.89f;
        // Unlike the other entries, y is also scaled by 0.89 here.
        infoMap.y = height * 0.292f * 0.89f;
        infoMap.distance = 0;
        infoMap.direction = 0;
        infoMap.keyCode = KeyEvent.KEYCODE_BUTTON_R1;
        infoMap.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoMap);

        KeyMappingInfo infoLTX = KeyMappingInfo.obtain();
        // Copies Tab's unscaled x, and sits lower than in the wide layout (0.45 against 0.38 of
        // height).
        infoLTX.x = infoTab.x;
        infoLTX.y = height * 0.450f;
        infoLTX.distance = 0;
        infoLTX.direction = 0;
        infoLTX.keyCode = KeyEvent.KEYCODE_BUTTON_X;
        infoLTX.keyCodeModifier = KeyEvent.KEYCODE_BUTTON_L2;
        infos.add(infoLTX);
        return infos;
    }

}
