/*
 * Checks the text form of bindings both ways: keyText2Key parses a label into {key code, modifier
 * code}, with 0 meaning no modifier, and fakeKeyCode2KeyText builds the label back. key2KeyText
 * joins a list of pressed keys into one label. The second test covers KeyCodeSpecial's symbol
 * names, the stick label's special code and which codes count as gamepad buttons.
 */
package com.melsavio.keymap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyTextTest {

    @Test
    public void keyTextsTurnIntoCodesAndBack() {
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_Q, 0}, Utils.keyText2Key("Q"));
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_A, 113}, Utils.keyText2Key("ctrl + A"));
        // Symbol keys appear as their printed character, so "shift + ," parses to the comma key.
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_COMMA, 59}, Utils.keyText2Key("shift + ,"));
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_DPAD_UP, 57}, Utils.keyText2Key("alt + \u2191"));
        // Gamepad labels keep their padding spaces, and the modifier slot holds the L1 button code
        // itself.
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_L1},
                Utils.keyText2Key(" LB + A "));
        // The stick label parses to the special code 666, with R1 as modifier.
        assertArrayEquals(new int[]{666, KeyEvent.KEYCODE_BUTTON_R1}, Utils.keyText2Key(" RB +右摇杆"));

        assertEquals("Q", Utils.fakeKeyCode2KeyText(KeyEvent.KEYCODE_Q, 0));
        assertEquals("ctrl + A", Utils.fakeKeyCode2KeyText(KeyEvent.KEYCODE_A, 113));
        assertEquals("shift + ,", Utils.fakeKeyCode2KeyText(KeyEvent.KEYCODE_COMMA, 59));
        assertEquals(" LB + A ", Utils.fakeKeyCode2KeyText(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_L1));
        // Some keys get a short name of their own rather than the key constant's name.
        assertEquals("ESC", Utils.fakeKeyCode2KeyText(KeyEvent.KEYCODE_ESCAPE, 0));

        KeyEvent lb = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1);
        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(" LB ", Utils.key2KeyText(List.of(lb)));
        assertEquals(" LB + A ", Utils.key2KeyText(List.of(lb, a)));
        // A second L1 in the list adds nothing to the label.
        assertEquals(" LB + A ", Utils.key2KeyText(List.of(lb, a, lb)));
    }

    @Test
    public void symbolsAndGamepadButtons() {
        // getSymbol and getNormalKey map between key names and printed characters, passing through
        // names that have no symbol, such as F1.
        assertEquals("\\", KeyCodeSpecial.getSymbol("BACKSLASH"));
        assertEquals("F1", KeyCodeSpecial.getSymbol("F1"));
        assertEquals("LEFT_BRACKET", KeyCodeSpecial.getNormalKey("["));
        assertEquals("F1", KeyCodeSpecial.getNormalKey("F1"));
        assertEquals(666, KeyCodeSpecial.keyCodeFromString("右摇杆"));

        // D-pad directions and START count as gamepad buttons but DPAD_CENTER does not; the padded
        // label form is what marks a gamepad key's text.
        assertTrue(KeyCodeSpecial.isGamepadButton(666));
        assertTrue(KeyCodeSpecial.isGamepadButton(296));
        assertTrue(KeyCodeSpecial.isGamepadButton(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(KeyCodeSpecial.isGamepadButton(KeyEvent.KEYCODE_BUTTON_START));
        assertFalse(KeyCodeSpecial.isGamepadButton(KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(KeyCodeSpecial.isGamepadButton(KeyEvent.KEYCODE_A));
        assertTrue(KeyCodeSpecial.isHandKeyBySpace(" X "));
        assertFalse(KeyCodeSpecial.isHandKeyBySpace("X"));
    }
}
