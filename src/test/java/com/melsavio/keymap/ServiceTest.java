package com.melsavio.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.KeyMappingInfo;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final String GAME = "com.example.game";
    private Context context;

    @Before
    public void setUp() {
        Host.reset("");
        context = RuntimeEnvironment.getApplication();
    }

    private static KeyMappingInfo info(int keyCode, int direction, float x, float y, int distance) {
        KeyMappingInfo info = KeyMappingInfo.obtain();
        info.keyCode = keyCode;
        info.direction = direction;
        info.x = x;
        info.y = y;
        info.distance = distance;
        return info;
    }

    /** A saved, switched-on mapping: a pad, a key dot, fire and the left stick. */
    private void saveMapping() {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();
        int[] padKeys = {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_S};
        for (int i = 0; i < 4; i++) {
            infos.add(info(padKeys[i], i + 1, 400, 500, 150));
        }
        infos.add(info(KeyEvent.KEYCODE_Q, 0, 1200, 600, 60));
        infos.add(info(309, 9, 1500, 800, 80));
        infos.add(info(296, 6, 300, 800, 150));
        DataManager.getInstance(context).saveKeyMappings(GAME, 1, infos);
        PreferenceUtils.setPreviewAlpha(context, GAME, 60);
        Host.pushed = null;
    }

    private KeyMapService start() {
        Intent intent = new Intent(context, KeyMapService.class).putExtra("pkgName", GAME);
        KeyMapService service = Robolectric.buildService(KeyMapService.class, intent).create()
                .startCommand(0, 1).get();
        Host.settle();
        return service;
    }

    /** The attached window whose root is of exactly this class, or null. */
    private static <T> T window(Class<T> type) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.getClass() == type) {
                return type.cast(view);
            }
        }
        return null;
    }

    @Test
    public void startShowsFloatingButtonAndPushesAndPreviewsSavedMapping() {
        saveMapping();
        KeyMapService service = start();
        assertEquals(GAME, KeyMapService.mRunningApp);
        assertEquals(GAME, PreferenceUtils.getRunningPkgName(context));
        assertTrue(window(FloatWindow.class).findViewById(R.id.small_window_btn).isShown());
        assertEquals(7, Host.pushed.size());

        RelativeLayout preview = window(RelativeLayout.class);
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < preview.getChildCount(); i++) {
            kinds.add(preview.getChildAt(i).getClass());
        }
        assertEquals(List.of(ShowPadWindow.class, ShowDotWindow.class, ShowShotDotWindow.class, ShowPadWindow.class), kinds);
        View pad = preview.getChildAt(0);
        assertEquals("W", ((TextView) pad.findViewById(R.id.up)).getText().toString());
        assertEquals("D", ((TextView) pad.findViewById(R.id.right)).getText().toString());
        assertEquals(0.6f, pad.getAlpha(), 0.001f);
        assertEquals(0.6f, preview.getChildAt(1).getAlpha(), 0.001f);
        assertEquals(0f, preview.getChildAt(3).getAlpha(), 0.001f);

        // The OS brings a game without a mapping to the front: its keys must no longer drive GAME.
        service.onStartCommand(new Intent().putExtra("pkgName", "com.example.other"), 0, 2);
        Host.settle();
        assertEquals(List.of(), Host.pushed);
        assertNull(window(RelativeLayout.class));
    }

    @Test
    public void previewHidesWhileEditingAndComesBackFromTheSavedMapping() {
        saveMapping();
        start();
        FloatWindow floatWindow = window(FloatWindow.class);
        Host.tap(floatWindow.findViewById(R.id.small_window_btn));
        assertNull(window(RelativeLayout.class));
        assertNotNull(window(SettingWindow.class));
        Host.tap(floatWindow.findViewById(R.id.cancel));
        assertNull(window(SettingWindow.class));
        assertEquals(4, window(RelativeLayout.class).getChildCount());
    }

    @Test
    public void stopFromPopupClosesEditorPreviewAndFloatingWindow() {
        saveMapping();
        start();
        Host.tap(window(FloatWindow.class).findViewById(R.id.small_window_btn));
        SettingWindow editor = window(SettingWindow.class);
        Host.tap(window(FloatWindow.class).findViewById(R.id.add));
        Host.confirmPopupItem(editor, R.id.pop_tv_stop);

        assertNull(window(SettingWindow.class));
        assertNull(window(FloatWindow.class));
        assertNull(window(RelativeLayout.class));
        assertFalse(DataManager.getInstance(context).isKeyMapOnForApp(GAME));
    }

    @Test
    public void helpItemShowsTheGuideOfTheGameMode() throws Exception {
        Files.writeString(new File(context.getFilesDir(), "game_mode.json").toPath(),
                "[{\"pkg\":\"" + GAME + "\",\"mode\":1,\"modes\":\"0-1\"}]");
        start();
        Host.tap(window(FloatWindow.class).findViewById(R.id.small_window_btn));
        SettingWindow editor = window(SettingWindow.class);
        Host.tap(window(FloatWindow.class).findViewById(R.id.add));
        Host.clickAction(editor, 0, R.string.tv_help);
        Host.settle(400);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(Utils.getGameModeFromRes(1), shadow.getTitle().toString());
        assertEquals(context.getString(R.string.game_mode_clever_hint) + "\n", shadow.getMessage().toString());
    }
}
