/*
 * Keeps per-app key-map settings in the private "keymap_prefs" SharedPreferences file and mirrors
 * two lists in static memory: shortcut keys, and packages that have a key map. The string set
 * "prefs_games" holds added game packages and "prefs_keymaps" holds key-mapped packages. Other
 * settings use keys made by joining fixed text with a package name or mode. Loading games through
 * either get*FromPreference method purges uninstalled packages, touching DataManager and
 * KeyMapService state, and fills the in-memory key-map list. Every write uses commit(), which
 * writes synchronously.
 */
package com.melsavio.keymap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.melsavio.keymap.KeyMapApplication;
import com.melsavio.keymap.KeyMapService;
import com.melsavio.keymap.bean.GameAppListBean;
import com.melsavio.keymap.bean.InstalledAppBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  保存应用布局相关偏好设置
 */

public class PreferenceUtils {
    /**
     * Shortcut keys registered in this process, guarded by locking on the list itself.
     */
    private static ArrayList<String> mShortcutKeys = new ArrayList<>();
    /**
     * Packages that have a key map, mirrored from "prefs_keymaps". Only the two get*FromPreference
     * methods fill it, and addKeyMapOnApp and removeKeyMapOnApp change it under the list's lock.
     */
    private static ArrayList<String> mKeyMapOnApps = new ArrayList<>();
    /**
     * Set true once either get*FromPreference method has loaded the saved key-map packages; no
     * shown method sets it back.
     */
    public static boolean mHasInitKeyMap = false;

    /**
     * Returns true only when the key was added. Duplicates are refused. A single key and a combo
     * (a key containing "+") clash when the combo's first part from Utils.getSplitKeyShowTxt
     * equals the single key, whichever was added first. Two combos that share a first part are
     * both accepted, because neither check compares combo to combo.
     */
    public static boolean addShortcutKey(String key) {
        synchronized (mShortcutKeys) {
            if (!mShortcutKeys.contains(key)) {
                if (key.contains("+")) {
                    String singleKey = Utils.getSplitKeyShowTxt(key)[0];
                    if (mShortcutKeys.contains(singleKey)) {
                        return false;
                    }
                }
                for (String temp : mShortcutKeys) {
                    if (temp.contains("+")) {
                        String singleKey = Utils.getSplitKeyShowTxt(temp)[0];
                        if (key.equals(singleKey)) {
                            return false;
                        }
                    }
                }
                return mShortcutKeys.add(key);
            }
            return false;
        }
    }

    public static void removeShortcutKey(String key) {
        synchronized (mShortcutKeys) {
            if (mShortcutKeys.contains(key)) {
                mShortcutKeys.remove(key);
            }
        }
    }

    public static void removeAllShortcutKey() {
        synchronized (mShortcutKeys) {
            mShortcutKeys.clear();
        }

    }

    public static void addKeyMapOnApp(String pkg) {
        synchronized (mKeyMapOnApps) {
            if (!mKeyMapOnApps.contains(pkg)) {
                mKeyMapOnApps.add(pkg);
            }
        }
    }

    public static void removeKeyMapOnApp(String pkg) {
        synchronized (mKeyMapOnApps) {
            if (mKeyMapOnApps.contains(pkg)) {
                mKeyMapOnApps.remove(pkg);
            }
        }
    }

    /**
     * Returns the shared list itself without taking its lock, so callers see later additions and
     * removals.
     */
    public static ArrayList<String> getKeyMapOnApps() {
        return mKeyMapOnApps;
    }

    /**
     * True when any value is stored under the bare package name as its key.
     * removeFromGameListPreference deletes that entry when onlyGameList is false.
     */
    public static boolean isKeyMapInPreference(Context context, String pkg) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        return prefs.contains(pkg);
    }

    /**
     * Returns the ResolveInfo of each saved game still present in map, in the set's iteration
     * order, which follows no saved order. Saved packages missing from map are purged from both
     * sets and from the key-map data. An absent set yields an empty list.
     */
    public static ArrayList<ResolveInfo> getGamesFromPreference(Context context,
                                                                Map<String, ResolveInfo> map) {
        ArrayList<ResolveInfo> games = new ArrayList<ResolveInfo>();
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> keysets = prefs.getStringSet("prefs_games",
                null);

        if (keysets != null) {
            // Iterates the instance that getStringSet returned; the removal helpers copy it before
            // editing, so this loop is not disturbed.
            for (String key : keysets) {
                if (!map.containsKey(key)) { //已删除游戏应用的处理

                    // removeFromKeyMapPreference runs here, so the next call passes true to avoid
                    // running it twice.
                    removeFromKeyMapPreference(context, key);
                    removeFromGameListPreference(context, key, true);
                } else {
                    games.add(map.get(key));
                }
            }
        }
        // Read after the purge, so packages just removed are not put back into the in-memory list.
        Set<String> keysets2 = prefs.getStringSet("prefs_keymaps",
                null);
        if (keysets2 != null) {
            for (String key : keysets2) {
                addKeyMapOnApp(key);
            }
        }
        mHasInitKeyMap = true;
        return games;
    }

    /**
     * Follows the same flow as getGamesFromPreference, but the map values are InstalledAppBean and
     * are returned as GameAppListBean entries.
     */
    public static ArrayList<GameAppListBean> getAddGamesFromPreference(Context context,
                                                                Map<String, InstalledAppBean> map) {
        ArrayList<GameAppListBean> games = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> keysets = prefs.getStringSet("prefs_games",
                null);

        if (keysets != null) {
            for (String key : keysets) {
                if (!map.containsKey(key)) { //已删除游戏应用的处理

                    removeFromKeyMapPreference(context, key);
                    removeFromGameListPreference(context, key, true);
                } else {
                    games.add(map.get(key));
                }
            }
        }
        Set<String> keysets2 = prefs.getStringSet("prefs_keymaps",
                null);
        if (keysets2 != null) {
            for (String key : keysets2) {
                addKeyMapOnApp(key);
            }
        }
        mHasInitKeyMap = true;
        return games;
    }

    /**
     * Merges the package names from games into the saved set; the set collapses duplicates, so
     * repeated calls leave one entry per package.
     */
    public static void addToGameListPreference(Context context,
                                               List<GameAppListBean> games) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> prevKeysets = prefs.getStringSet("prefs_games",
                null);
        // Writes a new set rather than the one getStringSet returned, because SharedPreferences
        // requires that returned set to stay unmodified.
        Set<String> keysets = new HashSet<String>();
        if (prevKeysets != null) {
            keysets.addAll(prevKeysets);
        }
        for(int i = 0; i<games.size(); i++){
            keysets.add(games.get(i).getPackName());
        }
        prefs.edit().putStringSet("prefs_games", keysets).commit();
    }

    public static void addToGameListPreference(Context context,
                                               String  pkgName) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> prevKeysets = prefs.getStringSet("prefs_games",
                null);
        Set<String> keysets = new HashSet<String>();
        if (prevKeysets != null) {
            keysets.addAll(prevKeysets);
        }
        keysets.add(pkgName);
        prefs.edit().putStringSet("prefs_games", keysets).commit();
    }
    /**
     * Returns null when no game was ever saved. The set belongs to SharedPreferences and must not
     * be modified by the caller.
     */
    public static Set<String> getSaveGameList(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> prevKeysets = prefs.getStringSet("prefs_games",
                null);
        return prevKeysets;
    }
    /**
     * With onlyGameList true, only the "prefs_games" set changes. With false, this also clears the
     * package's key-map data and its bare-package entry. That entry is kept when "prefs_games" was
     * never written, since its removal sits inside the null check.
     */
    public static void removeFromGameListPreference(Context context,
                                                    String pkg, boolean onlyGameList) {
        if (!onlyGameList) {
            removeFromKeyMapPreference(context, pkg);
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> prevKeysets = prefs.getStringSet("prefs_games",
                null);
        if (prevKeysets != null) {
            Set<String> keysets = new HashSet<String>(prevKeysets);
            keysets.remove(pkg);
            prefs.edit().putStringSet("prefs_games", keysets)
                    .commit();
            if (!onlyGameList && isKeyMapInPreference(context, pkg)) {
                prefs.edit().remove(pkg).commit();
            }
        }

    }

    /**
     * Removes pkg from the saved key-map set and the in-memory list, then drops its data through
     * DataManager even when no set was saved. pkg must not be null, because the checks below call
     * pkg.equals.
     */
    public static void removeFromKeyMapPreference(Context context,
                                                  String pkg) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        Set<String> prevKeysets = prefs.getStringSet("prefs_keymaps",
                null);
        if (prevKeysets != null) {
            Set<String> keysets = new HashSet<String>(prevKeysets);
            keysets.remove(pkg);
            removeKeyMapOnApp(pkg);
            prefs.edit().putStringSet("prefs_keymaps", keysets)
                    .commit();
        }
        DataManager.getInstance(context).removeKeyMapInfo(pkg);
        // For the running app or the app started from the game list, the start record is cleared
        // and the state is changed with -1. KeyMapService.mRunningApp itself is left unchanged.
        if (pkg.equals(KeyMapService.mRunningApp) || pkg.equals(KeyMapService.mStartFromGameListApp)) {
            KeyMapService.mStartFromGameListApp = "";
            DataManager.getInstance(context).changeKeyMapState(pkg, -1);
        }
    }

    /**
     * Both names go into one commit, so they are saved together.
     */
    public static void savePkgName(Context context, String runPkg, String startPkg) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("prefs_running_pkg", runPkg).putString("prefs_start_pkg", startPkg).commit();
    }

    /**
     * This getter and getStartPkgName return "" when savePkgName has never run.
     */
    public static String getRunningPkgName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        return prefs.getString("prefs_running_pkg", "");
    }

    public static String getStartPkgName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        return prefs.getString("prefs_start_pkg", "");
    }

    /**
     * Stored under the package name followed by "prefs_games_remove", e.g. "com.ab" gives
     * "com.abprefs_games_remove". Here the fixed text is a suffix, while the other per-package
     * keys use a prefix.
     */
    public static void updatePreGameState(Context context, String pkgName, boolean isGame) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(pkgName + "prefs_games_remove", isGame).commit();
    }

    public static boolean getPreGameState(Context context, String pkgName) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        // Defaults to true for packages never recorded.
        return prefs.getBoolean(pkgName + "prefs_games_remove", true);
    }

    /**
     * A one-way flag: true until changeIsFirstRemove stores false, and no shown method stores true
     * again.
     */
    public static boolean isFirstRemove(Context context) {
        return context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getBoolean("prefs_key_first_remove", true);
    }

    public static void changeIsFirstRemove(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("prefs_key_first_remove", false).commit();
    }
    /**
     * The same one-way pattern per package, keyed "isShowGuaid" plus the package name; isFirstOpen
     * works the same with "isFirstOpen".
     */
    public static boolean  isFirstGuaid(Context context, String pkgName){
        return context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getBoolean("isShowGuaid" + pkgName, true);
    }
    public static void changeIsFirstGuaid(Context context, String pkgName){
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isShowGuaid" + pkgName, false).commit();
    }

    public static boolean  isFirstOpen(Context context, String pkgName){
        return context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getBoolean("isFirstOpen" + pkgName, true);
    }
    public static void changeIsFirstOpen(Context context, String pkgName){
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isFirstOpen" + pkgName, false).commit();
    }

    /**
     * Uses KeyMapApplication.app instead of a passed context, so that field must already be set.
     * The key depends on the mode: mode 3 reads "showSmartGuaid3".
     */
    public static boolean  isFirstSmartGuaid(int mode){
        return KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getBoolean("showSmartGuaid" + mode, true);
    }
    public static void changeFirstSmartGuaid(int mode){
        SharedPreferences prefs = KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("showSmartGuaid" + mode, false).commit();
    }
    /**
     * Defaults to 50 when unset; setPreviewAlpha stores any int without a range check.
     */
    public static int getPreviewAlpha(Context context, String pkgName){
        SharedPreferences prefs = context.getSharedPreferences("keymap_prefs", Context.MODE_PRIVATE);
        return prefs.getInt("preview_window" + pkgName, 50);
    }
    public static void setPreviewAlpha(Context context, String pkgName,int alpha) {
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("preview_window" + pkgName,alpha).commit();
    }

    /**
     * Returns -1 when no mode has been stored for the package.
     */
    public static int getGameMode(Context context ,String pkgName){
        SharedPreferences prefs = context.getSharedPreferences("keymap_prefs", Context.MODE_PRIVATE);
        return prefs.getInt("mode" + pkgName,-1);
    }
    public static void putGameMode(Context context, String pkgName,int mode){
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("mode" + pkgName, mode).commit();
    }

    public static String getAppVersion(Context context){
        return context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getString("appVersion", "");
    }
    public static void  putVersion(Context context, String version){
        SharedPreferences prefs = context.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("appVersion", version).commit();
    }

    /**
     * Returns the saved text, or "10-100-10-100" when none was saved. putJoyRanges stores the
     * string as given, so parsing and validating it is left to the reader.
     */
    public static String getJoyRanges(){
        return KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE).getString("JoyRanges", "10-100-10-100");
    }

    public static void putJoyRanges(String range){
        SharedPreferences prefs = KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("JoyRanges", range).commit();
    }


    /**
     * Defaults to tab 0; the key is "TabPos-" followed by the package name.
     */
    public static int getTabPos(String pkgName) {
        SharedPreferences prefs = KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
        return prefs.getInt("TabPos-" + pkgName, 0);
    }

    public static void putTabPos(String pkgName, int position) {
        SharedPreferences prefs = KeyMapApplication.app.getSharedPreferences(
                "keymap_prefs", Context.MODE_PRIVATE);
              prefs.edit().putInt("TabPos-" + pkgName, position).commit();
    }


}
