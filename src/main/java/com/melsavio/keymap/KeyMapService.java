/*
 * Service behind the whole overlay. Each start names the game in front, and the service keeps one
 * FloatWindow for the editor and, while that game's mapping is on, a full-screen preview window
 * drawn from the saved mapping. The preview and the editor never show together: FloatWindow's
 * messages on mHandler remove the preview when the editor opens and rebuild it from the saved data
 * when the editor closes. The static mRunningApp is the shared key every part uses to find the
 * current game's data. The hide broadcast tears the overlay down for one game while the service
 * itself keeps running.
 */
package com.melsavio.keymap;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyMappingInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start. The OS starts it with extra "pkgName", the game in front: it shows the
 * floating window for that game, pushes the game's mapping to the OS (an empty one when it is off
 * or missing) and, when the mapping is on, shows it as a see-through preview.
 */
public class KeyMapService extends Service {
    /**
     * Closes the overlay of the game named in the "pkgName" extra.
     */
    public static final String BROADCAST_HIDEWINDOW = "com.melsavio.keymap.action.HIDE_WINDOW";
    /**
     * What FloatWindow tells the service's handler when the editor opens and closes.
     */
    public static final int MSG_EDITOR_SHOWN = 1;
    public static final int MSG_EDITOR_CLOSED = 2;
    /**
     * From the editor's help item, with the game mode in arg1.
     */
    public static final int MSG_SHOW_HELP = 6;

    /**
     * The game in front, whose mappings the editor and the preview show.
     */
    public static String mRunningApp = "";
    /**
     * Assigned nowhere in this class besides its start value; onStartCommand passes it with
     * mRunningApp to PreferenceUtils.savePkgName.
     */
    public static String mStartFromGameListApp = "";

    /**
     * The mappings of one game and whether they are on (state 1).
     */
    public static class KeyMappingInfosEntry {
        public int state;
        public ArrayList<KeyMappingInfo> infos;
    }

    private WindowManager mWindowManager;
    private FloatWindow mFloatWindow;
    private RelativeLayout mPreviewWindow;

    /**
     * Bound to the main looper, so the window changes each message triggers run on the UI thread
     * whoever sends it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EDITOR_SHOWN:
                    // Opening the editor drops the preview. Closing rebuilds it from the now-saved
                    // mapping, so a change shows without restarting the service.
                    removePreview();
                    break;
                case MSG_EDITOR_CLOSED:
                    showPreviewIfOn();
                    break;
                case MSG_SHOW_HELP:
                    showHelpDialog(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mRunningApp.equals(intent.getStringExtra("pkgName"))) {
                return;
            }
            // An open editor is closed without saving.
            if (mFloatWindow.mSettingWindow != null) {
                mFloatWindow.closeBigWindow();
                // The editor is gone for good, so no preview comes back after it.
                mHandler.removeMessages(MSG_EDITOR_CLOSED);
            }
            removePreview();
            // The parent check makes a repeated hide harmless, since removing a detached view
            // throws.
            if (mFloatWindow.getParent() != null) {
                mWindowManager.removeView(mFloatWindow);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mFloatWindow = new FloatWindow(this, mHandler);
        // Registered for the service's whole life and dropped in onDestroy.
        registerReceiver(mHideReceiver, new IntentFilter(BROADCAST_HIDEWINDOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start for another game just replaces the value. START_NOT_STICKY below keeps the
        // system from restarting the service with a null intent.
        mRunningApp = intent.getStringExtra("pkgName");
        PreferenceUtils.savePkgName(this, mRunningApp, mStartFromGameListApp);
        // Only one FloatWindow is added, however many starts come.
        if (mFloatWindow.getParent() == null) {
            mWindowManager.addView(mFloatWindow, mFloatWindow.getLayoutParams());
        }
        // Any preview of the previous game goes before the new mapping is pushed and drawn, so
        // previews never stack.
        removePreview();
        DataManager.getInstance(this).setKeyMapToService(mRunningApp);
        showPreviewIfOn();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mHideReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A full-screen window that takes no touch, with one Show*Window for each pad centre, pad
     * special, shot and dot of the running game's saved mapping, at the game's transparency.
     */
    private void showPreviewIfOn() {
        DataManager dataManager = DataManager.getInstance(this);
        if (!dataManager.isKeyMapOnForApp(mRunningApp)) {
            return;
        }
        // The stored value is a percentage; 60, for example, becomes 0.6f.
        float alpha = PreferenceUtils.getPreviewAlpha(this, mRunningApp) / 100f;
        mPreviewWindow = new RelativeLayout(this);
        // Pad windows are keyed by their centre as text. The four direction entries of one pad,
        // all at, say, 300.0,800.0, therefore update a single window.
        Map<String, ShowPadWindow> pads = new HashMap<>();
        for (KeyMappingInfo info : dataManager.getData().get(mRunningApp).infos) {
            IShortcutKeyShowWindow window;
            if (DirectionKMap.isPadNavigation(info.direction)) {
                // The four directions of one pad share its centre.
                String centre = info.x + "," + info.y;
                ShowPadWindow pad = pads.containsKey(centre) ? pads.get(centre) : new ShowPadWindow(this);
                pads.put(centre, pad);
                pad.updateView(info);
                window = pad;
            } else if (DirectionKMap.isPadSpecial(info.direction)) {
                ShowPadWindow pad = new ShowPadWindow(this);
                pad.updateView(info);
                window = pad;
            } else if (info.direction == 9 || info.direction == 10) {
                // Directions 9 and 10 get a shot window, which takes the direction as its type.
                ShowShotDotWindow shot = new ShowShotDotWindow(this);
                shot.setShotWindowType(info.direction, info);
                window = shot;
            } else {
                ShowDotWindow dot = new ShowDotWindow(this);
                dot.updateView(info);
                window = dot;
            }
            // A shared pad comes through up to four times but is attached to the layout only on
            // its first pass.
            if (((View) window).getParent() == null) {
                mPreviewWindow.addView((View) window);
            }
            // Applied on every pass, so a shared pad just gets the same alpha again.
            window.setAlphaPreview(alpha, true);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        // Not touchable, so every touch falls through to the game. Layout in screen spans the
        // whole display, so key positions line up with screen coordinates.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowManager.addView(mPreviewWindow, params);
    }

    /**
     * Null-safe and idempotent, so every path can call it before adding a preview or while hiding.
     */
    private void removePreview() {
        if (mPreviewWindow != null) {
            mWindowManager.removeView(mPreviewWindow);
            mPreviewWindow = null;
        }
    }

    /**
     * The guide of a game mode, in a system alert dialog like SettingWindow.showHintDialog.
     */
    private void showHelpDialog(int mode) {
        // The mode number picks the title and, wrapped as a one-item list, the hint text.
        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(Utils.getGameModeFromRes(mode))
                .setMessage(Utils.getGameModeHint(Collections.singletonList(mode)))
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();
    }
}
