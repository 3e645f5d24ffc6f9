/*
 * Drives the key-mapping editor end to end under Robolectric. Each test opens the editor from the
 * floating button, then works it through Host by tapping its windows, sending key and stick events
 * and clicking popup rows. It then checks labels, layout params, stored preferences and what
 * reached the window service. Host.reset runs first so static state and recorded calls start
 * empty, and the floating window is attached and laid out before any test measures positions.
 * Windows are picked by their index among the editor's direct children, so the default layout's
 * creation order is part of what these tests assume.
 */
package com.melsavio.keymap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.KeyMappingInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;
import com.melsavio.keymap.view.TouchDotHandkeyWdow;
import com.melsavio.keymap.view.TouchPadHandCrossWdow;
import com.melsavio.keymap.view.TouchPadHandWinL;
import com.melsavio.keymap.view.TouchPadHandWinR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rangebar.RangeBar;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Package name used as the running app; saved state, preview alpha and the hide broadcast are
     * all checked against it.
     */
    private static final String GAME = "com.example.game";
    private Context context;
    private FloatWindow floatWindow;

    @Before
    public void setUp() {
        Host.reset(GAME);
        context = RuntimeEnvironment.getApplication();
        floatWindow = new FloatWindow(context, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Attaching through the WindowManager gives the float window real screen coordinates,
        // which every getLocationOnScreen below relies on; settle then runs the first layout pass.
        wm.addView(floatWindow, floatWindow.getLayoutParams());
        Host.settle();
    }

    /**
     * Opening is a plain tap on the small button, whereas a drag of the same button moves the
     * window instead (see the drag test). The assertion fails early if the tap did not create
     * mSettingWindow.
     */
    private SettingWindow openEditor() {
        Host.tap(floatWindow.findViewById(R.id.small_window_btn));
        assertNotNull(floatWindow.mSettingWindow);
        return floatWindow.mSettingWindow;
    }

    /**
     * TouchDotHandkeyWdow windows are TouchDotWindow instances too, so the list holds the keyboard
     * dots followed by the gamepad keys, whose labels are padded with spaces.
     */
    private static List<String> dotKeys(SettingWindow editor) {
        List<String> keys = new ArrayList<>();
        for (TouchDotWindow dot : Host.children(editor, TouchDotWindow.class)) {
            keys.add(label(dot, R.id.shortcut_key));
        }
        return keys;
    }

    @Test
    public void tapOnFloatingButtonOpensEditorWithDefaultLayout() {
        SettingWindow editor = openEditor();
        // It is the button's container, not the button itself, that is hidden while the editor is
        // open.
        assertEquals(View.GONE, ((View) floatWindow.findViewById(R.id.small_window_btn).getParent()).getVisibility());
        assertTrue(floatWindow.findViewById(R.id.tv_save).isShown());
        List<TouchPadWindow> pads = Host.children(editor, TouchPadWindow.class);
        assertEquals(1, pads.size());
        // Default layout: four keyboard dots H, J, K and L, then four gamepad keys, plus a single
        // pad whose left direction reads A.
        assertEquals(List.of("H", "J", "K", "L", " X ", " Y ", " B ", " A "), dotKeys(editor));
        assertEquals(1, Host.children(editor, TouchPadHandWinL.class).size());
        assertEquals("A", ((TextView) pads.get(0).findViewById(R.id.left)).getText().toString());
    }

    /**
     * Sends down then up with default event times; the gamepad test builds its own events where
     * hold timing matters.
     */
    private static void press(SettingWindow editor, int keyCode) {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static String label(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** A tap at a fraction of the pad's square, where its direction triangles are drawn. */
    private static void tapPad(TouchPadWindow pad, float fx, float fy) {
        // Fractions are taken over the inner square, not the whole pad window, while the event
        // still goes to the pad: (0.5, 0.15) hits the top triangle, (0.85, 0.5) the right one and
        // (0.15, 0.5) the left.
        View inner = pad.findViewById(R.id.touchpad_inner_view);
        int[] loc = new int[2];
        inner.getLocationOnScreen(loc);
        Host.tap(pad, loc[0] + inner.getWidth() * fx, loc[1] + inner.getHeight() * fy);
    }

    @Test
    public void keyPressedAfterTappingADotOrAPadDirectionIsBound() {
        SettingWindow editor = openEditor();
        TouchDotWindow dotH = Host.children(editor, TouchDotWindow.class).get(0);
        // Tapping a dot selects it; the next key press rebinds that dot, which also gives up H.
        Host.tap(dotH);
        press(editor, KeyEvent.KEYCODE_Q);
        assertEquals("Q", label(dotH, R.id.shortcut_key));

        TouchPadWindow pad = Host.children(editor, TouchPadWindow.class).get(0);
        tapPad(pad, 0.5f, 0.15f);
        press(editor, KeyEvent.KEYCODE_I);
        assertEquals("I", label(pad, R.id.up));
        assertEquals("A", label(pad, R.id.left));
        tapPad(pad, 0.85f, 0.5f);
        // Comma is not taken for the right direction, yet the direction stays selected: the next
        // key, H, is accepted, and H is free only because the first dot now holds Q.
        press(editor, KeyEvent.KEYCODE_COMMA);
        assertEquals("D", label(pad, R.id.right));
        press(editor, KeyEvent.KEYCODE_H);
        assertEquals("H", label(pad, R.id.right));
        // A tap on the pad's very edge picks no direction.
        tapPad(pad, 1f, 0.5f);
        press(editor, KeyEvent.KEYCODE_M);
        assertEquals("H", label(pad, R.id.right));
    }

    @Test
    public void keyAlreadyInUseIsRefusedAndItsHolderFlashes() {
        SettingWindow editor = openEditor();
        TouchDotWindow dotH = Host.children(editor, TouchDotWindow.class).get(0);
        TouchDotWindow dotJ = Host.children(editor, TouchDotWindow.class).get(1);
        Host.tap(dotH);
        // J is already held by the second dot, so H keeps its key, a toast reports the clash and
        // the holder's label turns red.
        press(editor, KeyEvent.KEYCODE_J);
        assertEquals("H", label(dotH, R.id.shortcut_key));
        assertEquals(context.getString(R.string.shortcut_existed), ShadowToast.getTextOfLatestToast());
        assertEquals(0xffff0000, ((TextView) dotJ.findViewById(R.id.shortcut_key)).getCurrentTextColor());

        TouchPadWindow pad = Host.children(editor, TouchPadWindow.class).get(0);
        tapPad(pad, 0.15f, 0.5f);
        // W is held by this pad's own up direction, so the left direction refuses it too: the
        // in-use check also covers directions of the same pad.
        press(editor, KeyEvent.KEYCODE_W);
        assertEquals("A", label(pad, R.id.left));
    }

    @Test
    public void addPopupAddsControlsOfBothTabs() {
        SettingWindow editor = openEditor();
        // The add button opens the popup and stays selected while it shows.
        Host.tap(floatWindow.findViewById(R.id.add));
        assertTrue(editor.isPopShow());
        assertTrue(floatWindow.findViewById(R.id.add).isSelected());
        int dots = Host.children(editor, TouchDotWindow.class).size();
        // Page 0 lists keyboard controls: the plain key row adds one dot, while the fire and
        // front-sight rows add two TouchShotDotWindow, which are not counted among the
        // TouchDotWindow children.
        Host.clickAction(editor, 0, R.string.tv_key);
        Host.clickAction(editor, 0, R.string.tv_fire);
        Host.clickAction(editor, 0, R.string.tv_frontsight);
        assertEquals(dots + 1, Host.children(editor, TouchDotWindow.class).size());
        assertEquals(2, Host.children(editor, TouchShotDotWindow.class).size());

        // Page 1 holds the gamepad controls: four keys, a cross pad and a hand pad; after working
        // on that page the editor's current tab is 1.
        for (int i = 0; i < 4; i++) {
            Host.clickAction(editor, 1, R.string.joystick_key);
        }
        Host.clickAction(editor, 1, R.string.joystick_cross_key);
        Host.clickAction(editor, 1, R.string.tv_hand_pad);
        assertEquals(1, editor.currentTabPos);
        List<TouchDotHandkeyWdow> handKeys = Host.children(editor, TouchDotHandkeyWdow.class);
        // Four default gamepad keys plus the four just added.
        assertEquals(8, handKeys.size());
        // The four added gamepad keys stand side by side in a row.
        Set<Integer> lefts = new HashSet<>();
        for (TouchDotHandkeyWdow added : handKeys.subList(4, 8)) {
            lefts.add(((RelativeLayout.LayoutParams) added.getLayoutParams()).leftMargin);
        }
        // A set of the four added keys' left margins has size 4 only if no two of them share a
        // margin.
        assertEquals(4, lefts.size());
        assertEquals(1, Host.children(editor, TouchPadHandCrossWdow.class).size());
        // The hand pad row adds a TouchPadHandWinR, alongside the default TouchPadHandWinL.
        assertEquals(1, Host.children(editor, TouchPadHandWinR.class).size());
        // Any addition marks the editor as edited, which decides later whether cancel asks first.
        assertTrue(SettingWindow.isHaveEdit);

        // tv_add closes the popup and clears the add button's selection.
        Host.tap(floatWindow.findViewById(R.id.tv_add));
        assertFalse(editor.isPopShow());
        assertFalse(floatWindow.findViewById(R.id.add).isSelected());
    }

    @Test
    public void windowsDragStretchAndDelete() {
        SettingWindow editor = openEditor();
        TouchDotWindow dot = Host.children(editor, TouchDotWindow.class).get(0);
        int left = ((RelativeLayout.LayoutParams) dot.getLayoutParams()).leftMargin;
        int[] loc = new int[2];
        dot.getLocationOnScreen(loc);
        // The drag starts 10 px inside the dot and moves by (-100, +50); leftMargin dropping by
        // exactly 100 shows the window follows the finger's delta instead of jumping to the touch
        // point.
        Host.touch(dot, MotionEvent.ACTION_DOWN, loc[0] + 10, loc[1] + 10);
        Host.touch(dot, MotionEvent.ACTION_MOVE, loc[0] - 90, loc[1] + 60);
        Host.touch(dot, MotionEvent.ACTION_UP, loc[0] - 90, loc[1] + 60);
        assertEquals(left - 100, ((RelativeLayout.LayoutParams) dot.getLayoutParams()).leftMargin);
        assertTrue(SettingWindow.isHaveEdit);

        TouchPadWindow pad = Host.children(editor, TouchPadWindow.class).get(0);
        int width = pad.getLayoutParams().width;
        View stretch = pad.findViewById(R.id.btn_stretch);
        // The stretch handle sees only the change between events, so the raw start point is
        // arbitrary; 40 px to the right widens the pad's layout width by 40.
        Host.touch(stretch, MotionEvent.ACTION_DOWN, 500, 500);
        Host.touch(stretch, MotionEvent.ACTION_MOVE, 540, 500);
        Host.touch(stretch, MotionEvent.ACTION_UP, 540, 500);
        assertEquals(width + 40, pad.getLayoutParams().width);

        // Deleting a window detaches it and frees its keys: addShortcutKey returns true again for
        // H, and for the pad's W once the pad is gone.
        dot.findViewById(R.id.btn_delete).performClick();
        assertNull(dot.getParent());
        assertTrue(PreferenceUtils.addShortcutKey("H"));
        pad.findViewById(R.id.btn_delete).performClick();
        assertTrue(Host.children(editor, TouchPadWindow.class).isEmpty());
        assertTrue(PreferenceUtils.addShortcutKey("W"));
    }

    @Test
    public void tapOnBackgroundClearsFocus() {
        SettingWindow editor = openEditor();
        TouchPadWindow pad = Host.children(editor, TouchPadWindow.class).get(0);
        // Select the pad's left direction, then tap near the editor's top-left corner, away from
        // any window.
        tapPad(pad, 0.15f, 0.5f);
        Host.tap(editor, 5, 5);
        // No window holds Q, so it would be taken had the selection survived; left still reading A
        // shows the background tap cleared it.
        press(editor, KeyEvent.KEYCODE_Q);
        assertEquals("A", label(pad, R.id.left));
    }

    @Test
    public void saveStoresPushesAndReopenedEditorRestores() {
        SettingWindow editor = openEditor();
        TouchDotWindow dotH = Host.children(editor, TouchDotWindow.class).get(0);
        Host.tap(dotH);
        // Rebind the first dot from H to Q so the save has a change to carry.
        press(editor, KeyEvent.KEYCODE_Q);
        // On a first run the prompt widens the window, and the saved point is still the dot's centre.
        assertTrue(dotH.findViewById(R.id.prompt).isShown());
        // Capture the inner circle's screen position now; after saving, the pushed point is
        // compared with this circle's centre, not the window's.
        View dot = dotH.findViewById(R.id.touchdot_inner_view);
        int[] drawn = new int[2];
        dot.getLocationOnScreen(drawn);
        Host.tap(floatWindow.findViewById(R.id.tv_save));

        assertNull(floatWindow.mSettingWindow);
        assertTrue(floatWindow.findViewById(R.id.small_window_btn).isShown());
        // Saving writes both the mapping file and the user config file into the app's files
        // directory.
        File files = context.getFilesDir();
        assertTrue(new File(files, "game_keymappings.xml").exists());
        assertTrue(new File(files, "game_keymappings_userconfig.xml").exists());
        List<Integer> codes = new ArrayList<>();
        // Host.pushed is the list last sent to setKeyMappingInfos: Q must sit at the circle's
        // centre with 30 dp, in pixels, as its distance, and H must be gone.
        for (KeyMappingInfo info : Host.pushed) {
            codes.add(info.keyCode);
            if (info.keyCode == KeyEvent.KEYCODE_Q) {
                assertEquals(drawn[0] + dot.getWidth() / 2f, info.x, 0);
                assertEquals(drawn[1] + dot.getHeight() / 2f, info.y, 0);
                assertEquals(Utils.dip2px(context, 30), info.distance);
            }
        }
        assertTrue(codes.contains(KeyEvent.KEYCODE_Q));
        assertFalse(codes.contains(KeyEvent.KEYCODE_H));
        // State 1 marks mapping as on for the game; the stop test sees it fall to 0.
        assertEquals(1, DataManager.getInstance(context).getKeyMapState(GAME));

        // Dropping the singleton makes the reopened editor start from a fresh DataManager instead
        // of the one that did the saving.
        DataManager.sInstance = null;
        SettingWindow reopened = openEditor();
        assertEquals(List.of("Q", "J", "K", "L", " X ", " Y ", " B ", " A "), dotKeys(reopened));
        int[] restored = new int[2];
        Host.children(reopened, TouchDotWindow.class).get(0).findViewById(R.id.touchdot_inner_view)
                .getLocationOnScreen(restored);
        // The restored dot draws at the same screen spot, so saving the centre round-trips even
        // though the prompt had widened the window.
        assertArrayEquals(drawn, restored);
        assertEquals("W", label(Host.children(reopened, TouchPadWindow.class).get(0), R.id.up));
    }

    @Test
    public void cancelAsksOnlyAfterAnEditAndClosesWithoutSaving() {
        openEditor();
        // With no edit made, cancel closes at once and shows no dialog.
        Host.tap(floatWindow.findViewById(R.id.cancel));
        assertNull(floatWindow.mSettingWindow);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingWindow editor = openEditor();
        // Adding a key sets isHaveEdit, so cancel now asks first and the editor stays open until
        // the dialog is answered.
        Host.tap(floatWindow.findViewById(R.id.add));
        Host.clickAction(editor, 0, R.string.tv_key);
        Host.tap(floatWindow.findViewById(R.id.tv_cancle));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(floatWindow.mSettingWindow);
        // Confirming discards: the editor closes, the edit flag clears and no mapping file is
        // written.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNull(floatWindow.mSettingWindow);
        assertFalse(SettingWindow.isHaveEdit);
        assertFalse(new File(context.getFilesDir(), "game_keymappings.xml").exists());
    }

    @Test
    public void popupStopTurnsMappingOffClearsOsAndAsksToHide() {
        openEditor();
        // The first editor is closed through the save control before a second one is opened for
        // the stop item.
        Host.tap(floatWindow.findViewById(R.id.save));
        SettingWindow editor = openEditor();
        Host.tap(floatWindow.findViewById(R.id.add));
        // Once confirmed, stop sets the game's state to 0, sends an empty mapping list (pushed
        // would stay null, and isEmpty would throw, had nothing been sent) and broadcasts the hide
        // request with the package name.
        Host.confirmPopupItem(editor, R.id.pop_tv_stop);

        assertEquals(0, DataManager.getInstance(context).getKeyMapState(GAME));
        assertTrue(Host.pushed.isEmpty());
        Intent hide = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(KeyMapService.BROADCAST_HIDEWINDOW, hide.getAction());
        assertEquals(GAME, hide.getStringExtra("pkgName"));
    }

    @Test
    public void popupResetsLayoutToDefaultAndStickRanges() {
        SettingWindow editor = openEditor();
        // Bind Q, save, and store a preview alpha of 30, so reset has both a saved layout and a
        // non-default alpha to undo.
        Host.tap(Host.children(editor, TouchDotWindow.class).get(0));
        press(editor, KeyEvent.KEYCODE_Q);
        Host.tap(floatWindow.findViewById(R.id.save));
        PreferenceUtils.setPreviewAlpha(context, GAME, 30);
        editor = openEditor();
        Host.tap(floatWindow.findViewById(R.id.add));
        // Reset brings the default H back as the first dot and removes the game's entry from
        // DataManager's data.
        Host.confirmPopupItem(editor, R.id.pop_tv_reset);
        assertEquals("H", label(Host.children(editor, TouchDotWindow.class).get(0), R.id.shortcut_key));
        assertFalse(DataManager.getInstance(context).getData().containsKey(GAME));
        // The slider's return to 50 leaves no preview behind.
        assertEquals(1f, Host.children(editor, TouchPadWindow.class).get(0).getAlpha(), 0f);
        // The editor background returns to its default colour as well.
        assertEquals(0xa0000000, ((ColorDrawable) editor.findViewById(R.id.setting_window).getBackground()).getColor());

        RangeBar left = editor.findViewById(R.id.rangebar_left);
        // Moving the left stick range, then resetting only the stick ranges, puts the pins back at
        // 10 and 100.
        left.setRangePinsByValue(30, 60);
        Host.confirmPopupItem(editor, R.id.pop_tv_reset_rocker_range);
        assertEquals("10", left.getLeftPinValue());
        assertEquals("100", left.getRightPinValue());
        // That reset pushes all four range slots, so the fourth entry from the end is slot 0, the
        // left minimum, at 10.
        assertArrayEquals(new int[]{0, 10}, Host.limits.get(Host.limits.size() - 4));
    }

    @Test
    public void transparencySliderPreviewsAndIsSavedWithStickRanges() {
        SettingWindow editor = openEditor();
        Host.tap(floatWindow.findViewById(R.id.add));
        ((SeekBar) editor.findViewById(R.id.action_sb)).setProgress(30);
        // The slider previews at once: at 30 the keyboard pad drops to alpha 0.3, while the
        // gamepad-tab pad stays fully hidden at 0.
        assertEquals(0.3f, Host.children(editor, TouchPadWindow.class).get(0).getAlpha(), 0.001f);
        assertEquals(0f, Host.children(editor, TouchPadHandWinL.class).get(0).getAlpha(), 0.001f);
        ((RangeBar) editor.findViewById(R.id.rangebar_right)).setRangePinsByValue(20, 90);
        // With the right stick range set to 20 and 90, save stores the slider value per game and
        // the four ranges as one dash-joined string in left min, left max, right min, right max
        // order, pushing slot 3 last with 90.
        Host.tap(floatWindow.findViewById(R.id.save));

        assertEquals(30, PreferenceUtils.getPreviewAlpha(context, GAME));
        assertEquals("10-100-20-90", PreferenceUtils.getJoyRanges());
        assertArrayEquals(new int[]{3, 90}, Host.limits.get(Host.limits.size() - 1));
    }

    @Test
    public void draggingTheFloatingButtonMovesTheWindowWithoutOpeningTheEditor() {
        View button = floatWindow.findViewById(R.id.small_window_btn);
        // Drag the button 200 px straight down; the window's y ends at 200 and, since the finger
        // travelled, the release opens no editor.
        Host.touch(button, MotionEvent.ACTION_DOWN, 20, 10);
        Host.touch(button, MotionEvent.ACTION_MOVE, 20, 210);
        Host.touch(button, MotionEvent.ACTION_UP, 20, 210);
        assertEquals(200, ((WindowManager.LayoutParams) floatWindow.getLayoutParams()).y);
        assertNull(floatWindow.mSettingWindow);
    }

    @Test
    public void gamepadButtonsCombineWithTheRightStickOnTheGamepadTab() {
        SettingWindow editor = openEditor();
        Host.tap(floatWindow.findViewById(R.id.add));
        // Switch to the gamepad tab through its radio button; settle lets the switch take effect.
        editor.findViewById(R.id.rb_joystick).performClick();
        Host.settle();
        assertEquals(1, editor.currentTabPos);
        TouchDotWindow handX = Host.children(editor, TouchDotHandkeyWdow.class).get(0);
        // A gamepad key ignores keyboard keys: X keeps its label after Q.
        Host.tap(handX);
        press(editor, KeyEvent.KEYCODE_Q);
        assertEquals(" X ", label(handX, R.id.shortcut_key));

        // Explicit event times give the order: L1 down at 100, A down at 150, the stick moved
        // along AXIS_Z to 0.9 at 200 while both are held, and A up at 250.
        editor.dispatchKeyEvent(new KeyEvent(100, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 0));
        editor.dispatchKeyEvent(new KeyEvent(150, 150, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0));
        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] stick = {new MotionEvent.PointerCoords()};
        stick[0].setAxisValue(MotionEvent.AXIS_Z, 0.9f);
        editor.onGenericMotionEvent(MotionEvent.obtain(200, 200, MotionEvent.ACTION_MOVE, 1, pointer, stick,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
        editor.dispatchKeyEvent(new KeyEvent(150, 250, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0));
        // The result is L1 plus the stick, not L1 plus A: the stick movement made while A was down
        // takes A's place as the combo's second part.
        assertEquals(" LB +右摇杆", label(handX, R.id.shortcut_key));

        // Once saved, the combo is pushed as key code 666 with L1 as its modifier, the same code
        // KeyTextTest gets for the stick label.
        Host.tap(floatWindow.findViewById(R.id.save));
        boolean saved = false;
        for (KeyMappingInfo info : Host.pushed) {
            saved |= info.keyCode == 666 && info.keyCodeModifier == KeyEvent.KEYCODE_BUTTON_L1;
        }
        assertTrue(saved);
    }

    @Test
    public void windowsOfTheHiddenTabTakeNoTaps() {
        SettingWindow editor = openEditor();
        // Dot L, the fourth child, and the first gamepad key X both cover one screen point, so a
        // single point shows which tab receives the tap.
        TouchDotWindow dotL = Host.children(editor, TouchDotWindow.class).get(3);
        TouchDotWindow handX = Host.children(editor, TouchDotHandkeyWdow.class).get(0);
        int[] loc = new int[2];
        dotL.getLocationOnScreen(loc);
        float x = loc[0] + dotL.getWidth() / 2f;
        float y = loc[1] + dotL.getHeight() / 2f;
        // On the keyboard tab the tap reaches L only: P binds there and X is untouched.
        Host.tap(editor, x, y);
        press(editor, KeyEvent.KEYCODE_P);
        assertEquals("P", label(dotL, R.id.shortcut_key));
        assertEquals(" X ", label(handX, R.id.shortcut_key));

        Host.tap(floatWindow.findViewById(R.id.add));
        // After switching to the gamepad tab and closing the popup, the same tap reaches X, which
        // accepts the R1 button.
        editor.findViewById(R.id.rb_joystick).performClick();
        Host.tap(floatWindow.findViewById(R.id.tv_add));
        Host.tap(editor, x, y);
        press(editor, KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals(" RB ", label(handX, R.id.shortcut_key));
    }
}
