package com.melsavio.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melsavio.keymap.view.TouchDotHandkeyWdow;
import com.melsavio.keymap.view.TouchPadHandWinL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private static final String GAME = "com.example.game";
    private Context context;
    private FloatWindow floatWindow;

    @Before
    public void setUp() {
        Host.reset(GAME);
        context = RuntimeEnvironment.getApplication();
        floatWindow = new FloatWindow(context, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(floatWindow, floatWindow.getLayoutParams());
        Host.settle();
    }

    private SettingWindow openEditor() {
        Host.tap(floatWindow.findViewById(R.id.small_window_btn));
        assertNotNull(floatWindow.mSettingWindow);
        return floatWindow.mSettingWindow;
    }

    private static <T> List<T> children(SettingWindow editor, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (type.isInstance(editor.getChildAt(i))) {
                found.add(type.cast(editor.getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void tapOnFloatingButtonOpensEditorWithDefaultLayout() {
        SettingWindow editor = openEditor();
        assertEquals(View.GONE, ((View) floatWindow.findViewById(R.id.small_window_btn).getParent()).getVisibility());
        assertTrue(floatWindow.findViewById(R.id.tv_save).isShown());
        List<TouchPadWindow> pads = children(editor, TouchPadWindow.class);
        assertEquals(1, pads.size());
        List<String> keys = new ArrayList<>();
        for (TouchDotWindow dot : children(editor, TouchDotWindow.class)) {
            keys.add(((TextView) dot.findViewById(R.id.shortcut_key)).getText().toString());
        }
        assertEquals(List.of("H", "J", "K", "L", " X ", " Y ", " B ", " A "), keys);
        assertEquals(1, children(editor, TouchPadHandWinL.class).size());
        assertEquals("A", ((TextView) pads.get(0).findViewById(R.id.left)).getText().toString());
    }
}
