/*
 * Checks the built-in layouts DataUtil picks by screen ratio, and the stick-range store, which
 * clamps to 0 to 100, saves one string and pushes four slots to the window service.
 */
package com.melsavio.keymap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.KeyMappingInfo;

import com.melsavio.keymap.util.DataUtil;
import com.melsavio.keymap.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsAndRangesTest {

    @Before
    public void setUp() {
        // An empty running-app name; these checks need no game.
        Host.reset("");
    }

    @Test
    public void smartCastLayoutsFollowTheScreenRatio() {
        // On the default screen, the wide layout has 12 keyboard keys and 18 gamepad keys.
        List<KeyMappingInfo> keys = DataUtil.getRealMapInfo();
        assertEquals(12, keys.size());
        // The wide layout moves Q down: 1080 * 0.843 + (int) (1080 - 910.44) * 0.24.
        assertEquals(951f, keys.get(0).y, 0.01f);
        assertEquals(18, DataUtil.getJoystickMapInfo().size());

        // 512 by 384 is exactly 4:3, which still takes the narrow layouts, where both lists put
        // their first key at 0.86027 of the height.
        RuntimeEnvironment.setQualifiers("w512dp-h384dp-land-mdpi");
        assertEquals(384 * 0.86027f, DataUtil.getRealMapInfo().get(0).y, 0.01f);
        assertEquals(384 * 0.86027f, DataUtil.getJoystickMapInfo().get(0).y, 0.01f);
        // Just above 4:3 already takes the wide layouts.
        RuntimeEnvironment.setQualifiers("w535dp-h400dp-land-mdpi");
        assertEquals(400 * 0.843f, DataUtil.getJoystickMapInfo().get(0).y, 0.01f);
    }

    @Test
    public void stickRangesAreClampedStoredAndPushed() {
        assertArrayEquals(new String[]{"10", "100", "10", "100"}, DataUtil.getJoyStickRanges());
        // Reading the ranges also pushes them, one setJoystickLimitValue call per slot.
        assertEquals(4, Host.limits.size());

        Host.limits.clear();
        // -5 and 120 are clamped to 0 and 100 before being stored and pushed; slot numbers follow
        // the array order.
        DataUtil.saveJoyStickRanges(new String[]{"-5", "120", "20", "90"});
        assertEquals("0-100-20-90", PreferenceUtils.getJoyRanges());
        assertArrayEquals(new int[]{0, 0}, Host.limits.get(0));
        assertArrayEquals(new int[]{1, 100}, Host.limits.get(1));
        assertArrayEquals(new String[]{"0", "100", "20", "90"}, DataUtil.getJoyStickRanges());

        // After saving a one-value array, reading gives the defaults.
        DataUtil.saveJoyStickRanges(new String[]{"50"});
        assertArrayEquals(new String[]{"10", "100", "10", "100"}, DataUtil.getJoyStickRanges());
        Host.limits.clear();
        assertArrayEquals(new String[]{"10", "100", "10", "100"}, DataUtil.getDefaultJoyStickRanges());
        // Fetching the defaults pushes them too; slot 3, the right maximum, gets 100.
        assertArrayEquals(new int[]{3, 100}, Host.limits.get(3));
    }
}
