/*
 * Stands in for the OS window service and drives the UI for the editor tests. reset swaps the
 * "window" binder for a proxy that records mapping lists and stick limits into static fields. It
 * also clears the app's static singleton, counters and flags, so each test starts from the same
 * state. The touch and tap helpers build events at screen points and then run the main looper,
 * while the popup helpers click rows and confirm dialogs the way a user would.
 */
package com.melsavio.keymap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.IWindowManager;
import android.view.KeyMappingInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.ViewPager;

import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.view.TouchDotHandkeyWdow;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the OS's window service as a recorder, taps, and the app's static state reset.
 */
final class Host {
    /** The last list given to setKeyMappingInfos, null before any. */
    static List<KeyMappingInfo> pushed;
    /** Every setJoystickLimitValue call as {slot, value}. */
    static List<int[]> limits = new ArrayList<>();

    static void reset(String runningApp) {
        pushed = null;
        limits.clear();
        // The proxy answers every window-service call: the two recorded methods keep their
        // arguments, methods returning boolean get false and all others null.
        ShadowServiceManager.addBinderService("window", IWindowManager.class,
                (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                        new Class<?>[]{IWindowManager.class}, (proxy, method, args) -> {
                            if (method.getName().equals("setKeyMappingInfos")) {
                                // The list is copied, so later changes by the caller do not alter
                                // what tests read.
                                pushed = new ArrayList<>((List<KeyMappingInfo>) args[0]);
                            } else if (method.getName().equals("setJoystickLimitValue")) {
                                limits.add(new int[]{(int) args[0], (int) args[1]});
                            }
                            return method.getReturnType() == boolean.class ? false : null;
                        }));
        // Each static the app keeps is cleared, so nothing one test leaves behind reaches the
        // next: the DataManager singleton, stored shortcut keys, both window counts and xPos
        // fields, the edit flag and the running app name.
        DataManager.sInstance = null;
        PreferenceUtils.removeAllShortcutKey();
        TouchDotWindow.mCount = 0;
        TouchDotWindow.xPos = null;
        TouchDotHandkeyWdow.mHandKeyCount = 0;
        TouchDotHandkeyWdow.xPos = null;
        SettingWindow.isHaveEdit = false;
        KeyMapService.mRunningApp = runningApp;
    }

    /** Installs a package with a launcher activity, as the OS lists an installed game. */
    static void install(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package plus a main activity whose filter carries MAIN and LAUNCHER, so a
        // query for launcher activities finds it.
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs layout and what the main looper has due. */
    static void settle() {
        settle(50);
    }

    static void settle(long millis) {
        // Time is virtual: idleFor advances the paused main looper by the span and runs every task
        // due within it, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A touch at a screen point, delivered to the view's touch listener with the coordinates a
     * window gives it: raw on the screen, the others within the view.
     */
    static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // The event is made at the raw point, then shifted by the view's screen position; a view
        // at (100, 200) touched at raw (130, 250) sees local (30, 50).
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(-loc[0], -loc[1]);
        // Dispatch goes straight to the view, with no hit testing in its parents, so the test
        // alone decides which window gets the event.
        view.dispatchTouchEvent(event);
    }

    /** A tap at a screen point. */
    static void tap(View view, float rawX, float rawY) {
        touch(view, MotionEvent.ACTION_DOWN, rawX, rawY);
        touch(view, MotionEvent.ACTION_UP, rawX, rawY);
        // Settling after the release lets work queued on the main looper by the tap run before the
        // test checks results.
        settle();
    }

    /** A tap in the middle of the view. */
    static void tap(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        tap(view, loc[0] + view.getWidth() / 2f, loc[1] + view.getHeight() / 2f);
    }

    static <T> List<T> children(SettingWindow editor, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only direct children, in child order, so tests can index windows by the order the editor
        // added them.
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (type.isInstance(editor.getChildAt(i))) {
                found.add(type.cast(editor.getChildAt(i)));
            }
        }
        return found;
    }

    /** Clicks the popup row whose title is the given string, on the given page. */
    static void clickAction(SettingWindow editor, int page, int title) {
        ViewPager pager = editor.findViewById(R.id.pop_view_pager);
        // The page is selected and laid out first; the pager's child at the page index is taken to
        // be that page's view.
        pager.setCurrentItem(page);
        settle();
        ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.pop_list_menu);
        String wanted = editor.getContext().getString(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh, with no recycled view, and clicked directly, so this reaches a
            // click listener set on the row view, not the ListView's item-click callback.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.action_tv_title)).getText().toString().equals(wanted)) {
                row.performClick();
                settle();
                return;
            }
        }
        // A missing title fails the test instead of returning quietly.
        throw new AssertionError("no row " + wanted);
    }

    /** Taps a popup item and confirms its dialog. */
    static void confirmPopupItem(SettingWindow editor, int id) {
        editor.findViewById(id).performClick();
        // Takes the most recent AlertDialog, so the item's click must itself have shown a dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

}
