/*
 * Floating overlay that switches between a small entry button and the editor toolbar, and owns the
 * SettingWindow editor while it is open. showBigWindow adds the editor as a second window and
 * swaps the small button for the toolbar. saveConfig and showCancleDialog both end in
 * closeBigWindow, which removes the editor, clears the static state the editor windows share and
 * swaps the views back. The optional handler gets MSG_EDITOR_SHOWN and MSG_EDITOR_CLOSED, so its
 * owner can hide and restore what it draws alongside. closeBigWindow and saveConfig expect
 * showBigWindow to have run first, since both use mSettingWindow.
 */
package com.melsavio.keymap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.view.TouchDotHandkeyWdow;

/**
 * The floating window over the game. It shows a small button that opens the editor, and while
 * the editor is open a toolbar (logo, add, save, cancel) in its place. KeyMapTouchEvent drags it
 * and acts on taps on its buttons.
 */
public class FloatWindow extends LinearLayout {
    /**
     * Non-null exactly while the editor is open: set in showBigWindow and cleared in
     * closeBigWindow. KeyMapService reads it to decide whether a hide request must close the
     * editor first.
     */
    public SettingWindow mSettingWindow;
    private WindowManager mWindowManager;
    private Handler mHandler;
    private View mSmallWindow;
    private View mToolbar;

    /**
     * The handler, which may be null, is handed on to the editor and told when it opens and
     * closes.
     */
    public FloatWindow(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window, this);
        KeyMapTouchEvent touchEvent = new KeyMapTouchEvent(context);
        // Icons and their text labels all report to the one KeyMapTouchEvent instance made above.
        int[] buttons = {R.id.small_window_btn, R.id.tv_logo, R.id.add, R.id.tv_add, R.id.save,
                R.id.tv_save, R.id.cancel, R.id.tv_cancle};
        for (int id : buttons) {
            findViewById(id).setOnTouchListener(touchEvent);
        }
        // Both lookups rely on how float_window is nested. The small button's parent is the whole
        // small-window block and the save button's grandparent is the whole toolbar, and these
        // containers are what get hidden and shown.
        mSmallWindow = (View) findViewById(R.id.small_window_btn).getParent();
        mToolbar = (View) findViewById(R.id.save).getParent().getParent();

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        // A higher layer than the editor's TYPE_SYSTEM_ALERT keeps the toolbar above the editor.
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key events keep going to the game; not touch modal, so touches outside
        // this small window reach the windows below it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The params are kept on the view so KeyMapService can pass getLayoutParams() straight to
        // addView.
        setLayoutParams(windowParams);
    }

    /**
     * Opens the editor over the screen for KeyMapService.mRunningApp.
     */
    public void showBigWindow() {
        // A new editor is built on each opening; closeBigWindow dropped the previous one.
        mSettingWindow = new SettingWindow(getContext());
        mSettingWindow.setHandler(mHandler);
        mSettingWindow.setOnTouchListener(new KeyMapTouchEvent(getContext()));
        mWindowManager.addView(mSettingWindow, mSettingWindow.getLayoutParams());
        mSettingWindow.addDefaultWindow(KeyMapService.mRunningApp);
        // From here until closeBigWindow, the toolbar in its higher window layer is the only
        // floating control.
        mSmallWindow.setVisibility(GONE);
        mToolbar.setVisibility(VISIBLE);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(KeyMapService.MSG_EDITOR_SHOWN);
        }
    }

    /**
     * Needs an open editor. The editor writes its edits first and is only then closed, which also
     * sends MSG_EDITOR_CLOSED.
     */
    public void saveConfig() {
        mSettingWindow.saveConfig();
        closeBigWindow();
    }

    /**
     * Asks before dropping edits; with none, the editor closes at once.
     */
    public void showCancleDialog() {
        // isHaveEdit is static on SettingWindow, so it is shared by every editor window and is
        // cleared in closeBigWindow.
        if (!SettingWindow.isHaveEdit) {
            closeBigWindow();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.dialog_cancle_title)
                .setNegativeButton(R.string.dialog_cancle, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeBigWindow();
                    }
                }).create();
        // The dialog is built from a non-activity context, so it has no activity window token and
        // needs a system window type to appear over the game.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Same flags as the floating window: the game keeps key focus and outside touches pass
        // through.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();
    }

    /**
     * closeBigWindow calls this with false, so a reopened editor starts with add shown as off.
     */
    public void changeAddState(boolean shown) {
        findViewById(R.id.add).setSelected(shown);
        ((TextView) findViewById(R.id.tv_add)).setTextColor(shown
                ? getResources().getColor(R.color.colorCyan) : Color.WHITE);
    }

    /**
     * Closes the editor without saving. The per-editor static state is reset as
     * SettingWindow.resetKeyMap resets it, so that the next editor restores the saved keys.
     */
    public void closeBigWindow() {
        // WindowManager throws for a view that is not attached, so callers check mSettingWindow
        // first, as KeyMapService does.
        mWindowManager.removeView(mSettingWindow);
        mSettingWindow = null;
        TouchDotWindow.mCount = 0;
        TouchDotWindow.xPos = null;
        TouchDotHandkeyWdow.mHandKeyCount = 0;
        TouchDotHandkeyWdow.xPos = null;
        PreferenceUtils.removeAllShortcutKey();
        SettingWindow.isHaveEdit = false;
        changeAddState(false);
        mToolbar.setVisibility(GONE);
        mSmallWindow.setVisibility(VISIBLE);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(KeyMapService.MSG_EDITOR_CLOSED);
        }
    }
}
