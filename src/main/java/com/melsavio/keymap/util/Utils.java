/*
 * Static helpers for a key-mapping app. They convert between key text such as "ctrl + A" or "A+B"
 * and Android key codes, and list launcher apps with their mapping state read from DataManager.
 * They also read the real screen size to scale fractions and classify the aspect ratio, push
 * cleared mappings and joystick limits to the window manager service, and build game-mode labels
 * and storage keys. No fields are shared; the game-mode strings come from the
 * KeyMapApplication.app context, and keyText2Key and fakeKeyCode2KeyText are meant to round-trip
 * each other's text.
 */
package com.melsavio.keymap.util;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melsavio.keymap.KeyMapApplication;
import com.melsavio.keymap.R;
import com.melsavio.keymap.bean.InstalledAppBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Hit-tests a drawable by rendering it at width by height and reading one pixel. Points
     * outside the box count as transparent. Each call allocates a full ARGB bitmap.
     */
    public static boolean isTouchPointIsTransparent(Drawable drawable, int width, int height, int touchPointX, int touchPointY) {

        if (touchPointX >= 0 && touchPointX < width && touchPointY >= 0 && touchPointY < height) {
            Bitmap bitmap = drawableToBitmap(drawable, width, height);
            int pix = bitmap.getPixel(touchPointX, touchPointY);
            // Only a pixel whose alpha and color channels are all zero counts as transparent, so a
            // zero-alpha pixel with leftover color counts as opaque.
            if (pix == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Drawing uses a fresh copy from the constant state, so setBounds below does not change
        // the caller's drawable bounds.
        Drawable bgDrawable = drawable.getConstantState().newDrawable();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bgDrawable.setBounds(0, 0, width, height);
        bgDrawable.draw(canvas);
        return bitmap;
    }


    public static int dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Map<String, ResolveInfo> getAllApps(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appLists = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        // Keyed by package name in query order. A package with several launcher activities keeps
        // only the last one returned.
        Map<String, ResolveInfo> apps = new LinkedHashMap<String, ResolveInfo>();
        for (int i = 0; i < appLists.size(); i++) {
            ResolveInfo app = appLists.get(i);
            apps.put(app.activityInfo.packageName, app);
        }
        return apps;
    }

    public static Map<String, InstalledAppBean> getAllAppInfo(Context context) {
        PackageManager pManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appLists = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        Map<String, InstalledAppBean> apps = new LinkedHashMap<>();
        for (int i = 0; i < appLists.size(); i++) {
            ResolveInfo app = appLists.get(i);
            // This app itself and one other fixed package are left out of the list.
            if (app.activityInfo.packageName.equals("com.melsavio.filemanager.phoenixos") || app.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            int state = DataManager.getInstance(context).getKeyMapState(app.activityInfo.packageName);
            // Beans from this list always get list type 0; the state comes from DataManager for
            // that package.
            InstalledAppBean appBean = new InstalledAppBean(app.loadLabel(pManager).toString(),
                    app.activityInfo.packageName,
                    0, state);
            apps.put(app.activityInfo.packageName, appBean);

        }
        return apps;
    }


    /**
     * 根据按键文本得到键值
     */
    public static int[] keyText2Key(String keyText) {
        // Returns {keyCode, modifier}, and modifier stays 0 for a single key. The " + " forms with
        // spaces are checked first, in the order ctrl, shift, alt.
        int keyCode = 0;
        int keyCodeModifier = 0;
        if (keyText.contains("ctrl + ")) {
            // The key name starts just after the marker: for "ctrl + A" the marker sits at 0, so
            // the substring from 7 is "A", which getNormalKey maps before the KEYCODE_ prefix is
            // added.
            keyCode = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + KeyCodeSpecial.getNormalKey(keyText.substring(keyText.indexOf("ctrl + ") + "ctrl + ".length())));
            keyCodeModifier = KeyEvent.KEYCODE_CTRL_LEFT;
        } else if (keyText.contains("shift + ")) {
            keyCode = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + KeyCodeSpecial.getNormalKey(keyText.substring(keyText.indexOf("shift + ") + "shift + ".length())));
            keyCodeModifier = KeyEvent.KEYCODE_SHIFT_LEFT;
        } else if (keyText.contains("alt + ")) {
            keyCode = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + KeyCodeSpecial.getNormalKey(keyText.substring(keyText.indexOf("alt + ") + "alt + ".length())));
            keyCodeModifier = KeyEvent.KEYCODE_ALT_LEFT;
        } else if (keyText.contains("+")) {
            PLog.v("组合键=" + keyText);
            // Unspaced "A+B" form: the part before "+" becomes the modifier code and the part
            // after becomes the key, and any third part is ignored.
            String[] combinationkey = keyText.split("\\+");
            String first = KeyCodeSpecial.getNormalKey(combinationkey[0]);
            keyCodeModifier = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + first);
            String second = KeyCodeSpecial.getNormalKey(combinationkey[1]);
            keyCode = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + second);
        } else {
            String old = KeyCodeSpecial.getNormalKey(keyText);
            keyCode = KeyCodeSpecial.keyCodeFromString("KEYCODE_" + old);
        }
        return new int[]{keyCode, keyCodeModifier};
    }

    /**
     * Inverse of keyText2Key. The left Ctrl, Shift and Alt modifiers give the spaced "ctrl + X"
     * form, any other positive code gives "M+X", and 0 gives the key alone.
     */
    public static String fakeKeyCode2KeyText(int keyCode, int modifier) {
        String text;
        text = KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
        text = KeyCodeSpecial.getSymbol(text);
        if (modifier == KeyEvent.KEYCODE_CTRL_LEFT) {
            text = "ctrl + " + text;
        } else if (modifier == KeyEvent.KEYCODE_SHIFT_LEFT) {
            text = "shift + " + text;
        } else if (modifier == KeyEvent.KEYCODE_ALT_LEFT) {
            text = "alt + " + text;
        } else if (modifier > 0) {
            // Modifiers other than the three left ones, such as a right Ctrl code, use their own
            // symbol text joined with a bare "+", matching the split branch of keyText2Key.
            text = KeyCodeSpecial.getSymbol(KeyEvent.keyCodeToString(modifier).replace("KEYCODE_", "")) + "+" + text;
        }
        return text;
    }

    /**
     * Only the first two events are read, and any further ones are ignored. An empty list gives an
     * empty string, and one event gives its symbol alone.
     */
    public static String key2KeyText(List<KeyEvent> keyEvents) {
        String firstKey = "";
        String secondKey = "";
        for (int i = 0; i < keyEvents.size(); i++) {
            if (i == 0) {
                firstKey = getShowTextByCode(keyEvents.get(0).getKeyCode());
            } else if (i == 1) {
                secondKey = getShowTextByCode(keyEvents.get(1).getKeyCode());
            }
        }
        return TextUtils.isEmpty(secondKey) ? firstKey
                : firstKey + "+" + secondKey;
    }

    public static String[] getSplitKeyShowTxt(String keyText) {
        if (keyText.contains("+")) {
            // "A+B" gives {"A", "B"}, but a text ending in "+" gives a one-element array because
            // split drops trailing empty parts.
            return keyText.split("\\+");
        } else {
            // Text without "+" gives two empty strings, so callers can always read indexes 0 and
            // 1.
            return new String[]{"", ""};
        }
    }

    private static String getShowTextByCode(int keyCode) {
        String textStr = KeyEvent.keyCodeToString(keyCode);
        textStr = textStr.replace("KEYCODE_", "");
        return KeyCodeSpecial.getSymbol(textStr);
    }


    /**
     * Checks any installed package, with or without a launcher activity.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Falls back to "0" when the package lookup fails.
     */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "0";

    }

    public static String getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The integer version code is returned as text so it can use the same "0" fallback as
            // getVersion.
            return info.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "0";

    }

    public static String getLang() {
        String lang = Locale.getDefault().getLanguage();
        // Only Chinese and English are told apart; every other language falls back to "zh_cn".
        if (lang.toLowerCase().equals("zh")) {
            return "zh_cn";
        } else if (lang.toLowerCase().equals("en")) {
            return "en";
        }
        return "zh_cn";
    }

    public static String getArchitecture() {
        boolean isArm = true;
        String[] architecture = Build.SUPPORTED_ABIS;
        for (String a : architecture) {
            // Any ABI containing "x86", including "x86_64", marks the device as x86; otherwise it
            // is reported as arm.
            if (a.contains("x86")) {

                isArm = false;
                break;
            }
        }

        return isArm ? "arm" : "x86";
    }

    public static InstalledAppBean getInstallAppByPkg(String packageName, Context context, int listType) {
        PackageManager pManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the query to one package keeps the lookup to that app's launcher activities;
        // the first match gives the label.
        mainIntent.setPackage(packageName);
        List<ResolveInfo> launchActivities = pManager.queryIntentActivities(mainIntent, 0);
        // A package with no launcher activity, or none installed, gives no bean.
        if (launchActivities.isEmpty()) {
            return null;
        }
        ResolveInfo info = launchActivities.get(0);
        int state = DataManager.getInstance(context).getKeyMapState(info.activityInfo.packageName);
        InstalledAppBean appBean = new InstalledAppBean(info.loadLabel(pManager).toString(),
                info.activityInfo.packageName,
                listType, state);
        return appBean;
    }

    public static Drawable getApkIcon(Context ctx, String packageName) {
        PackageManager pManager = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        List<ResolveInfo> launchActivities = pManager.queryIntentActivities(mainIntent, 0);
        // Icon loading falls back to this app's own launcher icon when the package has no launcher
        // activity or loading runs out of memory.
        ResolveInfo info = launchActivities.isEmpty() ? null : launchActivities.get(0);
        if (info != null) {
            try {
                return info.loadIcon(pManager);
            } catch (OutOfMemoryError e) {
            }
        }
        return ctx.getDrawable(R.drawable.ic_launcher);
    }

    public static void launchApp(Context ctx, String packageName) {
        try {
            // The launch intent is for a fixed package, and the target package is only passed as
            // the "pakName" extra. When that fixed package has no launch intent, the failure lands
            // in the catch and shows a toast.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.melsavio.recommendedapp");
            intent.putExtra("pakName", packageName);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pushes an empty mapping list to the window manager, which replaces any mappings set before.
     * Errors from the service call are swallowed.
     */
    public static void clearKeyBoardInfo() {
        IWindowManager windowManager = IWindowManager.Stub
                .asInterface(ServiceManager
                        .getService(Context.WINDOW_SERVICE));
        PLog.e("停用键盘映射");
        try {
            windowManager
                    .setKeyMappingInfos(new ArrayList<>());
        } catch (Exception e) {
        }
    }

    /**
     * Each string is parsed as an integer and sent as the joystick limit at its array index. The
     * values are only sent when PLog.DEBUG is false, and a parse or service error stops the loop
     * silently.
     */
    public static void saveRockRange(String strings[]) {
        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        try {
            for (int i = 0; i < strings.length; i++) {
                if (!PLog.DEBUG) {
                    windowManager.setJoystickLimitValue(i, Integer.valueOf(strings[i]));
                }
            }
            PLog.v(Arrays.toString(strings));
        } catch (Exception e) {
        }
    }

    /**
     * The percent is a fraction of the long side: 0.5 on a 1920 by 1080 screen gives 960.
     */
    public static float getX(float percent) {
        return getWidth() * percent;
    }

    /**
     * Uses the short side, so 0.25 on 1920 by 1080 gives 270.
     */
    public static float getY(float percent) {
        return getHeight() * percent;
    }

    public static int getWidth() {
        int[] realMonitorSize = null;
        try {
            realMonitorSize = ActivityManagerNative.getDefault().getRealScreenSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The long side is returned whatever the current orientation, so width and height stay the
        // same in portrait and landscape.
        return Math.max(realMonitorSize[0], realMonitorSize[1]);
    }

    public static int getHeight() {
        int[] realMonitorSize = null;
        try {
            realMonitorSize = ActivityManagerNative.getDefault().getRealScreenSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Math.min(realMonitorSize[0], realMonitorSize[1]);

    }

    /**
     * Because getWidth returns the long side and getHeight the short one, the ratio is always at
     * least 1.
     */
    public static String getDeviceRatio(Context context) {
        String deviceRatio = "4:3";
        int deviceWidth = getWidth();
        int deviceHeight = getHeight();
        float ratio;
        if (deviceWidth > deviceHeight) {
            ratio = (float) deviceWidth / deviceHeight;
        } else {
            ratio = (float) deviceHeight / deviceWidth;
        }
        // Checked in order with a 0.05 tolerance: 1280 by 800 gives 1.6 and so "16:10", and 1920
        // by 1080 gives about 1.778 and so "16:9".
        if (Math.abs(ratio - 1.6f) < 0.05f) {
            return "16:10";
        } else if (Math.abs(ratio - 16.0f / 9.0f) < 0.05f) {
            return "16:9";
        } else if (Math.abs(ratio - 4.0f / 3.0f) < 0.05f) {
            return "4:3";
        }
        // Ratios that match none of the three, such as 2.0, also report "4:3".
        return deviceRatio;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {

            return false;

        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Unknown mode numbers give an empty label.
     */
    public static String getGameModeFromRes(int type) {
        String modeName = "";
        switch (type) {
            case 0:
                modeName = KeyMapApplication.app.getString(R.string.game_mode_normal);
                break;
            case 1:
                modeName = KeyMapApplication.app.getString(R.string.game_mode_clever);
                break;
            case 2:
                modeName = KeyMapApplication.app.getString(R.string.game_mode_joystick);
                break;
        }
        return modeName;
    }

    /**
     * Mode 0 keeps the bare package name as the key; other modes append "*" and the number, so
     * mode 2 gives "pkg*2".
     */
    public static String getGameModeKey(String pkgName, int mode) {
        if (mode == 0) {
            return pkgName;
        } else {
            return pkgName + "*" + mode;
        }
    }

    public static String getGameModeKey(String pkgName, String mode) {
        // A null or empty mode string also gives the bare package name, matching mode 0 of the int
        // overload.
        if (TextUtils.isEmpty(mode)) {
            return pkgName;
        } else {
            return pkgName + "*" + mode;
        }
    }

    public static final String PKG_NAME_SKILL[] = {
            "com.tencent.tmgp.sgame",
            "com.example.sampleuser.multitouchview"
    };

    public static String getGameModeHint(List<Integer> modes) {
        String content = "";
        for (int i = 0; i < modes.size(); i++) {
            // Each hint is followed by a newline, the last one included, and an unknown mode adds
            // an empty line.
            content = content + getGameModeHintFromRes(modes.get(i)) + "\n";
        }
        return content;
    }

    private static String getGameModeHintFromRes(int mode) {
        String modeHint = "";
        switch (mode) {
            case 0:
                modeHint = KeyMapApplication.app.getString(R.string.game_mode_normal_hint);
                break;
            case 1:
                modeHint = KeyMapApplication.app.getString(R.string.game_mode_clever_hint);
                break;
            case 2:
                modeHint = KeyMapApplication.app.getString(R.string.game_mode_joystick_hint);
                break;
        }

        return modeHint;
    }

    public static boolean isTestApi() {
        // Returns true only when the marker file exists in the root of external storage; its
        // contents are never read.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + ".chaozhuousetestserver");
        return file.exists();
    }

}
