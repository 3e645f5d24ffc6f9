/*
 * Keeps per-app key-mapping layouts (key code, modifier, direction, distance and an x/y position
 * per key), loading them from XML and JSON files in the app's files directory into four in-memory
 * maps and writing them back after changes. The active map is what setKeyMapToService pushes to
 * the window manager; presets (built from an external XML scaled by device ratio) and per-mode
 * user layouts are the sources it is refilled from when a game's mode changes or the player
 * restores defaults. Mutators work on the singleton's shared maps, and loadKeyMappings replaces
 * all of them from disk, discarding unsaved in-memory edits.
 */
package com.melsavio.keymap.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;
import android.view.IWindowManager;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.KeyMapService;
import com.melsavio.keymap.bean.GameAppListBean;
import com.melsavio.keymap.bean.GameMode;
import com.melsavio.keymap.bean.InstalledAppBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

@SuppressLint("NewApi")
public class DataManager {

    /**
     * Active layout per package name; the only map written to game_keymappings.xml by the
     * no-argument saveDataToXml and the only one read by setKeyMapToService, getKeyMapState and
     * isKeyMapOnForApp.
     */
    private Map<String, KeyMapService.KeyMappingInfosEntry> mData;
    /**
     * Preset layouts from game_keymappings_preconfig.xml, keyed by a plain package name or by a
     * key from Utils.getGameModeKey; it is only read here, and its entry objects go into mData by
     * reference, so changeKeyMapState on such a package also changes the in-memory preset entry.
     */
    private Map<String, KeyMapService.KeyMappingInfosEntry> mPresetData;
    /**
     * Layouts the player saved, keyed by Utils.getGameModeKey(package, mode) and persisted to
     * game_keymappings_userconfig.xml; looked up before the presets when a mode's layout is
     * restored.
     */
    private Map<String, KeyMapService.KeyMappingInfosEntry> mDataUserAll;

    /**
     * Current and allowed modes per package from game_mode.json; nothing in this class writes it
     * back, and resetKeyMap changes only the stored preference, not this map.
     */
    private ArrayMap<String, GameMode> mModeData;

    private Context mContext;

    public static DataManager sInstance;

    private DataManager(Context context) {
        mContext = context;
        loadKeyMappings();
    }

    /**
     * The first call's context is kept for the life of the instance and later arguments are
     * ignored; that first call also reads all four files through the constructor.
     */
    public static DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }
        return sInstance;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes reach the next save.
     */
    public Map<String, KeyMapService.KeyMappingInfosEntry> getData() {
        return mData;
    }

    /**
     * Scales the external preset file and replaces game_keymappings_preconfig.xml; mPresetData is
     * not refreshed here, so loadKeyMappings (which updateByPreData runs first) must happen before
     * the new presets are used. A missing source leaves everything as is.
     */
    public void handlePresetConfigFile(String path) {
        File source = new File(path);
        if (!source.exists()) {
            return;
        }
        savePreDataByDeviceRatio(source, "game_keymappings_preconfig.xml");
    }

    /**
     * Copies the mode file as is; mModeData picks it up only on the next loadKeyMappings.
     */
    public void copyPresetConfigFile(String path) {
        File source = new File(path);
        if (!source.exists()) {
            return;
        }
        File dest = new File(mContext.getFilesDir().getPath(), "game_mode.json");
        FileUtil.fileCopy(source, dest);
    }

    /**
     * Replaces all four maps with fresh reads; a missing or unreadable file gives an empty map
     * rather than null.
     */
    public void loadKeyMappings() {
        mData = loadKeyMappingsFromXml(new File(mContext.getFilesDir().getPath(),
                "game_keymappings.xml"));
        mPresetData = loadKeyMappingsFromXml(new File(mContext.getFilesDir().getPath(),
                "game_keymappings_preconfig.xml"));
        mDataUserAll = loadKeyMappingsFromXml(new File(mContext.getFilesDir().getPath(),
                "game_keymappings_userconfig.xml"));
        mModeData = loadGameModeFromJson(new File(mContext.getFilesDir().getPath(),
                "game_mode.json"));
    }

    /**
     * 按键预配置更新部分
     */
    public void updateByPreData() {
        // Reloading first makes a preset file just written by handlePresetConfigFile visible.
        loadKeyMappings();
        boolean needUpdate = false;
        List<GameAppListBean> gameListNew = new ArrayList<>();
        for (String pkgName : mPresetData.keySet()) {
            // Keys containing '*' are skipped here, as in the other preset scans.
            if (pkgName.contains("*")) {
                continue;
            }
            PLog.i("tester", "在线配置的--" + pkgName);
            // An existing active layout wins; a preset only fills a package that has none.
            if (!mData.containsKey(pkgName)) {
                mData.put(pkgName, mPresetData.get(pkgName));
            }
            // 如果当前配置是已安装的app
            if (Utils.isInstalled(mContext, pkgName)) {
                needUpdate = true;
                if (PreferenceUtils.getPreGameState(mContext, pkgName)) {
                    gameListNew.add(new GameAppListBean(pkgName));// 系统更新列表，只更新已安装的APP
                }
            }
        }

        // The file is written only if at least one preset package is installed; otherwise presets
        // added to mData for uninstalled packages stay in memory until some later save writes
        // them.
        if (needUpdate) {
            saveDataToXml();
            // 把预置游戏APP存到本地
            PreferenceUtils.addToGameListPreference(mContext, gameListNew);
        }
    }

    /**
     * For each package with mode data and an active layout, picks the layout for its current mode,
     * the user layout first and then the preset; with neither, the active layout is kept. The
     * active file is rewritten even when nothing changed, and the window manager is not updated.
     */
    public void mergeUserKeyMapInfo() {
        PLog.d("mergeUserKeyMapInfo" + mModeData.toString());
        for (String pkgName : mModeData.keySet()) {
            if (mData.containsKey(pkgName)) {// 如果是游戏APP
                KeyMapService.KeyMappingInfosEntry bean = mDataUserAll.get(Utils
                        .getGameModeKey(pkgName, mModeData.get(pkgName).mode));
                if (bean == null) {// bean==null，使用预配置的方案进行恢复。
                    bean = mPresetData.get(Utils
                            .getGameModeKey(pkgName, mModeData.get(pkgName).mode));
                }
                PLog.w("修改游戏模式 key= " + Utils.getGameModeKey(pkgName, mModeData
                        .get(pkgName).mode) + "——配置为空？——" + (bean == null));
                if (bean != null) {
                    mData.put(pkgName, bean);
                }
            }
        }
        saveDataToXml();
    }


    /**
     * 游戏APP切换模式
     *
     * @param pkg
     * @param mode
     */
    public void updateUserKeyMapInfo(String pkg, int mode) {
        PLog.w("mergeUserKeyMapInfo" + mModeData.toString());
        // Same lookup order as mergeUserKeyMapInfo for one package. With neither layout found, the
        // active map and file stay unchanged; the mode itself is not stored here and the window
        // manager is not updated.
        String key = Utils.getGameModeKey(pkg, mode);
        KeyMapService.KeyMappingInfosEntry bean = mDataUserAll.get(key);
        if (bean == null) {// bean==null，使用预配置的方案进行恢复。
            bean = mPresetData.get(key);
        }
        if (bean != null) {
            mData.put(pkg, bean);
            saveDataToXml();
        }


    }

    /**
     * 获取集合
     *
     * @param file
     */
    private ArrayMap<String, GameMode> loadGameModeFromJson(File file) {
        // Expects a JSON array of objects with a string pkg, an int mode and a modes string of
        // numbers joined by '-', such as "1-2-3", which becomes [1, 2, 3].
        ArrayMap<String, GameMode> list = new ArrayMap<>();
        String jsonStr = FileUtil.readFile(file);
        if (TextUtils.isEmpty(jsonStr)) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String modes = jsonObject.getString("modes");
                String[] arrMode = modes.split("-");
                List<Integer> modesList = new ArrayList<>();
                for (int j = 0; j < arrMode.length; j++) {
                    modesList.add(Integer.valueOf(arrMode[j]));
                }
                // A mode stored in preferences wins; a negative value means none is stored and the
                // file's mode is used, with the one named package set to mode 2 when the system
                // property string contains the shown text.
                int mode = PreferenceUtils.getGameMode(mContext, jsonObject.getString("pkg"));
                if (mode < 0) {
                    mode = jsonObject.getInt("mode");
                    if (jsonObject.getString("pkg").equals("com.tencent.tmgp.sgame")) {
                        if (SystemPropertyUtils.getSystemProperty().toLowerCase().contains("igabyte")) {
                            mode = 2;
                        }
                    }
                }
                GameMode bean = new GameMode(jsonObject.getString("pkg"),
                        mode,
                        modesList);
                // A repeated pkg replaces the earlier one.
                list.put(jsonObject.getString("pkg"), bean);

            }

        } catch (JSONException | NumberFormatException e) {
            // A JSON error, or a mode that is not a number, ends parsing. Packages read before it
            // are kept.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayMap<String, GameMode> getGameModeMap() {
        return mModeData;
    }

    /**
     * 获取当前游戏的模式
     */
    public int getGameMode(String pkg) {
        // Packages without mode data report 0.
        int mode = 0;
        if (mModeData.containsKey(pkg)) {
            mode = mModeData.get(pkg).mode;
        }
        return mode;
    }

    private LinkedHashMap<String, KeyMapService.KeyMappingInfosEntry>
    loadKeyMappingsFromXml(File file) {

        // LinkedHashMap keeps the file's order, which saveDataToXml reproduces; a pkgName repeated
        // in the file keeps its first position but takes the later layout.
        LinkedHashMap<String, KeyMapService.KeyMappingInfosEntry> keyMappings =
                new LinkedHashMap<>();

        if (!file.exists()) {
            return keyMappings;
        }

        FileInputStream fis = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            fis = new FileInputStream(file);

            parser.setInput(fis, "utf-8");

            String pkgName = null;
            // pkgName, state and infos carry over between events: each keyMappingInfo joins the
            // list of the most recent keyMappingInfos, and that group is stored only at its end
            // tag.
            int state = 1;
            ArrayList<KeyMappingInfo> infos = null;
            KeyMappingInfo info = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("keyMappingInfos".equals(parser.getName())) {
                            pkgName = parser.getAttributeValue(null, "pkgName");
                            // A missing or non-numeric attribute throws here or below; the catch
                            // ends the parse and only groups already closed are returned.
                            state = Integer.parseInt(parser.getAttributeValue(null, "state"));
                            infos = new ArrayList<KeyMappingInfo>();
                        } else if ("keyMappingInfo".equals(parser.getName())) {
                            info = KeyMappingInfo.obtain();
                            info.keyCode =
                                    Integer.parseInt(parser.getAttributeValue(null, "keyCode"));
                            info.keyCodeModifier =
                                    Integer.parseInt(parser.getAttributeValue(null,
                                            "keyCodeModifier"));
                            info.direction =
                                    Integer.parseInt(parser.getAttributeValue(null, "direction"));
                            info.distance =
                                    Integer.parseInt(parser.getAttributeValue(null, "distance"));
                            info.x = Float.parseFloat(parser.getAttributeValue(null, "x"));
                            info.y = Float.parseFloat(parser.getAttributeValue(null, "y"));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("keyMappingInfos".equals(parser.getName())) {
                            KeyMapService.KeyMappingInfosEntry entry =
                                    new KeyMapService.KeyMappingInfosEntry();
                            entry.state = state;
                            entry.infos = infos;
                            keyMappings.put(pkgName, entry);
                        } else if ("keyMappingInfo".equals(parser.getName())) {
                            infos.add(info);
                        }
                        break;

                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return keyMappings;
    }

    /**
     * The same entry object goes into mData under the package and into mDataUserAll under the key
     * for the package's current mode, so later state changes on one show in the other in memory.
     * Both files are written, then the layout is pushed to the window manager. This app's own
     * package and the one named package are rejected before anything is stored.
     */
    public void saveKeyMappings(String pkgName, int state, ArrayList<KeyMappingInfo> infos) {
        KeyMapService.KeyMappingInfosEntry entry = new KeyMapService.KeyMappingInfosEntry();
        entry.state = state;
        entry.infos = infos;
        if (pkgName.equals("com.melsavio.filemanager.phoenixos") ||
                pkgName.equals(mContext.getPackageName())) {
            return;
        }
        mData.put(pkgName, entry);
        mDataUserAll.put(Utils.getGameModeKey(pkgName, getGameMode(pkgName)), entry);
        saveDataToXml();
        saveDataToXml(mDataUserAll, "game_keymappings_userconfig.xml");
        setKeyMapToService(pkgName);
    }

    public void saveDataToXml() {
        XmlSerializer xmlSerializer;
        FileOutputStream fos = null;

        // These two packages are stripped before every write, so they never reach the file even if
        // put into mData elsewhere.
        mData.remove(mContext.getPackageName());
        mData.remove("com.melsavio.filemanager.phoenixos");

        try {
            StringWriter stringWriter = new StringWriter();
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("utf-8", true);
            Iterator<String> iter = mData.keySet().iterator();
            while (iter.hasNext()) {
                String pkgName = iter.next();
                KeyMapService.KeyMappingInfosEntry entry = mData.get(pkgName);
                xmlSerializer.startTag(null, "keyMappingInfos");
                xmlSerializer.attribute(null, "pkgName", pkgName);
                xmlSerializer.attribute(null, "state", "" + entry.state);
                // A null infos list throws here; because the file is opened only after the whole
                // document is built, a failure leaves the previous file intact.
                for (KeyMappingInfo info : entry.infos) {
                    xmlSerializer.startTag(null, "keyMappingInfo");
                    xmlSerializer.attribute(null, "keyCode", Integer.toString(info.keyCode));
                    xmlSerializer.attribute(null, "keyCodeModifier",
                            Integer.toString(info.keyCodeModifier));
                    xmlSerializer.attribute(null, "direction", Integer.toString(info.direction));
                    xmlSerializer.attribute(null, "distance", Integer.toString(info.distance));
                    xmlSerializer.attribute(null, "x", Float.toString(info.x));
                    xmlSerializer.attribute(null, "y", Float.toString(info.y));
                    xmlSerializer.endTag(null, "keyMappingInfo");
                }
                xmlSerializer.endTag(null, "keyMappingInfos");
            }
            xmlSerializer.endDocument();

            File file = new File(mContext.getFilesDir().getPath(), "game_keymappings.xml");
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the existing file, so the new document fully replaces it.
            fos = new FileOutputStream(file);
            fos.write(stringWriter.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the package's list only when its state is 1; with no entry or any other state an empty
     * list is sent. Returns false if the window manager call throws, true otherwise.
     */
    public boolean setKeyMapToService(String pkgName) {
        List<KeyMappingInfo> infos = new ArrayList<KeyMappingInfo>();
        if (mData.containsKey(pkgName) && mData.get(pkgName) != null
                && mData.get(pkgName).state == 1) {
            infos = mData.get(pkgName).infos;
        }
        for (KeyMappingInfo info : infos) {
            PLog.w("保存keymapservice+" + info.toString());
        }
        IWindowManager windowManager = IWindowManager.Stub.asInterface(
                ServiceManager.getService(Context.WINDOW_SERVICE));
        try {
            windowManager.setKeyMappingInfos(infos);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * -1 is returned when the package has no active layout.
     */
    public int getKeyMapState(String pkgName) {
        if (mData.containsKey(pkgName) && mData.get(pkgName) != null) {
            return mData.get(pkgName).state;
        } else {
            return -1;
        }
    }

    /**
     * Saves only on an actual change; the user file is not rewritten and the window manager is not
     * told, so applying the new state takes a separate setKeyMapToService call.
     */
    public void changeKeyMapState(String pkgName, int state) {
        if (mData.containsKey(pkgName)) {
            if (mData.get(pkgName).state != state) {
                mData.get(pkgName).state = state;
                saveDataToXml();
            }
        }
    }

    /**
     * Only the active layout is dropped; saved user layouts and presets stay in memory and on
     * disk.
     */
    public void removeKeyMapInfo(String pkgName) {
        if (mData.containsKey(pkgName)) {
            mData.remove(pkgName);
            saveDataToXml();
        }
    }

    /**
     * Nothing happens unless the plain package key is in the presets. When mode data exists, the
     * mode key is used instead, or the plain key where the mode has no preset.
     */
    public void addKeyMapInfo(String pkgName) {
        // An existing active layout is never replaced.
        if (mData.containsKey(pkgName)) {
            return;
        }
        if (mPresetData.containsKey(pkgName)) {
            if (mModeData.containsKey(pkgName)) {
                String key = Utils.getGameModeKey(pkgName, getGameMode(pkgName));
                mData.put(pkgName, mPresetData.containsKey(key) ? mPresetData.get(key)
                        : mPresetData.get(pkgName));
            } else {
                mData.put(pkgName, mPresetData.get(pkgName));
            }
            saveDataToXml();
        }
    }

    public void resetKeyMap(String pkgName) {
        Iterator<Map.Entry<String, KeyMapService.KeyMappingInfosEntry>> iterator
                = mData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, KeyMapService.KeyMappingInfosEntry> item =
                    iterator.next();
            if (pkgName.equals(item.getKey())) {
                // Preset apps go back to the preset for their current mode, or the plain preset;
                // others lose their active layout entirely.
                if (isPreApp(pkgName)) {
                    if (mModeData.containsKey(pkgName)) {
                        String key = Utils.getGameModeKey(pkgName, getGameMode(pkgName));
                        mData.put(pkgName, mPresetData.containsKey(key) ? mPresetData.get(key)
                                : mPresetData.get(pkgName));
                    } else {
                        mData.put(pkgName, mPresetData.get(pkgName));
                    }
                } else {
                    iterator.remove();
                }
                // loadGameModeFromJson treats a negative preference value as no stored mode and
                // uses the file's mode; mModeData is untouched, so the next line still sees the
                // current mode.
                PreferenceUtils.putGameMode(mContext, pkgName, -1);
                // The player's layout for the current mode is removed from the user map.
                String userKey = Utils.getGameModeKey(pkgName, getGameMode(pkgName));
                if (mDataUserAll.containsKey(userKey)) {// 点击了恢复预设，删除个人Mode
                    mDataUserAll.remove(userKey);
                }
                // Order: active file, then the window manager, then the user file.
                saveDataToXml();
                setKeyMapToService(pkgName);
                // 删除方案后再保存到本地
                saveDataToXml(mDataUserAll, "game_keymappings_userconfig.xml");
            }
        }
    }

    public boolean isKeyMapOnForApp(String pkgName) {
        return mData.containsKey(pkgName) ?
                mData.get(pkgName).state == 1
                : false;
    }

    /**
     * Only a plain package-name key counts; mode-specific preset keys alone don't make an app a
     * preset app.
     */
    public boolean isPreApp(String pkgName) {
        return mPresetData.containsKey(pkgName);
    }

    /**
     * Lists preset packages that are not installed, skipping '*' keys; the opposite of the
     * installed check in getPreAppNeedAdd.
     */
    public JSONArray getPreAppPkgArray() {
        JSONArray jsa = new JSONArray();
        for (String pkgName : mPresetData.keySet()) {
            if (pkgName.contains("*")) {
                continue;
            }
            if (!Utils.isInstalled(mContext, pkgName)) {
                jsa.put(pkgName);
            }
        }
        return jsa;
    }

    /**
     * 获取需要添加到游戏列表的已安装预置游戏
     */
    public ArrayList<InstalledAppBean> getPreAppNeedAdd() {
        ArrayList<InstalledAppBean> appList = new ArrayList<>();
        Set<String> saveGameList = PreferenceUtils.getSaveGameList(mContext);
        for (String pkgName : mPresetData.keySet()) {
            if (pkgName.contains("*")) {
                continue;
            }
            if (Utils.isInstalled(mContext, pkgName)) {
                PLog.i("tester", "getPreAppNeedAdd--" + pkgName);
                // Installed presets already in the saved game list are left out; with no list saved, none is.
                if (saveGameList == null || !saveGameList.contains(pkgName)) {
                    InstalledAppBean app = Utils.getInstallAppByPkg(pkgName, mContext, 2);
                    // One with no launcher activity can't be listed.
                    if (app != null) {
                        appList.add(app);
                    }
                }
            }
        }
        return appList;
    }

    /**
     * 从xml文件解析预配置，按设备比例换算后保存
     *
     * @param source
     * @param saveName
     */
    private void savePreDataByDeviceRatio(File source, String saveName) {
        // LinkedHashMap so the saved file keeps the source order.
        Map<String, KeyMapService.KeyMappingInfosEntry> keyMappings = new LinkedHashMap<>();
        PLog.w("开始解析数据__________savePreDataByDeviceRatio");
        FileInputStream fis = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            fis = new FileInputStream(source);

            parser.setInput(fis, "utf-8");

            String pkgName = "";
            String version = "";
            String mode = "";/*筛选过滤游戏模式的*/
            int state = 1;
            ArrayList<KeyMappingInfo> infos = null;
            KeyMappingInfo info = null;
            int distance;
            int distancePad;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("keyMappingInfos".equals(parser.getName())) {
                            pkgName = parser.getAttributeValue(null, "pkgName");
                            state = Integer.parseInt(parser.getAttributeValue(null, "state"));
                            // version and mode are read as strings; a missing version drops the
                            // group at its end tag.
                            version = parser.getAttributeValue(null, "version");
                            mode = parser.getAttributeValue(null, "mode");
                            infos = new ArrayList<KeyMappingInfo>();
                        } else if ("keyMappingInfo".equals(parser.getName())) {
                            info = KeyMappingInfo.obtain();
                            info.keyCode =
                                    Integer.parseInt(parser.getAttributeValue(null, "keyCode"));
                            info.keyCodeModifier =
                                    Integer.parseInt(parser.getAttributeValue(null,
                                            "keyCodeModifier"));
                            info.direction =
                                    Integer.parseInt(parser.getAttributeValue(null, "direction"));
                            // The attribute is divided by 1000 before Utils.getX, so for example
                            // 88 becomes 0.088f, the same fraction used below as the fallback for
                            // directions 11 to 19.
                            distance = (int) Utils.getX(Float.parseFloat(parser.getAttributeValue
                                    (null, "distance")) / 1000f);
                            // Directions 1 to 4 and 8 get 75 dp converted to pixels when the
                            // scaled distance is zero or less; other directions keep the scaled
                            // value except as below.
                            if (distance <= 0) {/*没有有效半径时使用默认半径*/
                                distancePad = Utils.dip2px(mContext, 75);
                            } else {
                                distancePad = distance;
                            }
                            if (info.direction >= 1
                                    && info.direction <= 4) {
                                info.distance = distancePad;
                            } else if (info.direction == 8) {
                                info.distance = distancePad;
                            } else if (info.direction >= 11
                                    && info.direction <= 19) {
                                PLog.w("修改智能施法半径" + Utils.getX(0.088f));
                                // Only exactly 0 takes the fallback here; a negative distance is
                                // kept.
                                if (distance == 0) {
                                    distance = (int) Utils.getX(0.088f);
                                }
                                info.distance = distance;
                            } else {
                                info.distance = distance;
                            }
                            // x and y go through Utils.getX and Utils.getY, the device-ratio
                            // conversion named in the method doc.
                            info.x = Utils.getX(Float.parseFloat(parser.getAttributeValue(null, "x")));
                            info.y = Utils.getY(Float.parseFloat(parser.getAttributeValue(null, "y")));


                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("keyMappingInfos".equals(parser.getName())) {
                            KeyMapService.KeyMappingInfosEntry entry =
                                    new KeyMapService.KeyMappingInfosEntry();
                            entry.state = state;
                            entry.infos = infos;
                            // A group is kept only when its version attribute contains the current
                            // app version as a substring, so "1.2,1.3" matches 1.3; the key
                            // combines package and mode attribute through Utils.getGameModeKey.
                            if (!TextUtils.isEmpty(version) && version.contains(Utils.getVersion(mContext))) {
                                PLog.d("解析xml-包名=" + pkgName + "**mode**" + (TextUtils.isEmpty(mode) ? "空的" : mode));
                                keyMappings.put(Utils.getGameModeKey(pkgName, mode), entry);
                            }

                        } else if ("keyMappingInfo".equals(parser.getName())) {
                            infos.add(info);
                        }
                        break;

                }
                eventType = parser.next();
            }

            // 处理模拟键盘智能施法和模拟摇杆数据

            for (int i = 0;
                 i < Utils.PKG_NAME_SKILL.length; i++) {
                // For each package in Utils.PKG_NAME_SKILL, the mode-1 entry's keys are replaced
                // by DataUtil.getRealMapInfo() and the mode-2 entry's by
                // DataUtil.getJoystickMapInfo(), keeping each entry's state; modes absent from the
                // file are not added.
                String pkg = Utils.PKG_NAME_SKILL[i];
                String key = Utils.getGameModeKey(pkg, 1);
                if (keyMappings.containsKey(key)) {
                    KeyMapService.KeyMappingInfosEntry temp = keyMappings.get(key);
                    temp.infos = DataUtil.getRealMapInfo();
                    keyMappings.put(key, temp);
                    PLog.w("替换键盘智能施法");
                }
                // 替换模拟遥感
                String keyJoy = Utils.getGameModeKey(pkg, 2);
                if (keyMappings.containsKey(keyJoy)) {
                    KeyMapService.KeyMappingInfosEntry temp = keyMappings.get(keyJoy);
                    temp.infos = DataUtil.getJoystickMapInfo();
                    keyMappings.put(keyJoy, temp);
                }
            }
            // Reached only if the whole parse succeeded, so a bad source leaves the previous
            // preset file unchanged.
            saveDataToXml(keyMappings, saveName);

        } catch (Exception e) {
            e.printStackTrace();
            PLog.e("解析xml 异常--" + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Unlike the no-argument version, writes any map to any file name and applies no package
     * filter; the document is built in memory before the file is touched.
     */
    public void saveDataToXml(Map<String, KeyMapService.KeyMappingInfosEntry> map, String saveName) {
        XmlSerializer xmlSerializer;
        FileOutputStream fos = null;
        try {
            StringWriter stringWriter = new StringWriter();
            xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("utf-8", true);
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String pkgName = iter.next();
                KeyMapService.KeyMappingInfosEntry entry = map.get(pkgName);
                xmlSerializer.startTag(null, "keyMappingInfos");
                xmlSerializer.attribute(null, "pkgName", pkgName);
                xmlSerializer.attribute(null, "state", Integer.toString(entry.state));
                for (KeyMappingInfo info : entry.infos) {
                    xmlSerializer.startTag(null, "keyMappingInfo");
                    xmlSerializer.attribute(null, "keyCode", Integer.toString(info.keyCode));
                    xmlSerializer.attribute(null, "keyCodeModifier",
                            Integer.toString(info.keyCodeModifier));
                    xmlSerializer.attribute(null, "direction", Integer.toString(info.direction));
                    xmlSerializer.attribute(null, "distance", Integer.toString(info.distance));
                    xmlSerializer.attribute(null, "x", Float.toString(info.x));
                    xmlSerializer.attribute(null, "y", Float.toString(info.y));
                    xmlSerializer.endTag(null, "keyMappingInfo");
                }
                xmlSerializer.endTag(null, "keyMappingInfos");
            }
            xmlSerializer.endDocument();

            File file = new File(mContext.getFilesDir().getPath(), saveName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(stringWriter.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e("保存配置 异常--" + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 版本变化后，删除上个版本生成的数据
     *
     * @param context
     */
    public static void forceUpdateData(Context context) {
        // Runs only when the version saved in preferences differs from the current one; the
        // current version is then saved, so the cleanup happens once per version change.
        if (!PreferenceUtils.getAppVersion(context).equals(Utils.getVersion(context))) {
            File file = context.getFilesDir();
            PLog.w(file.toString());
            if (file != null) {
                String[] tempList = file.list();
                if (tempList != null) {
                    File temp = null;
                    for (int i = 0; i < tempList.length; i++) {
                        // Only top-level names containing '#' are deleted; the key-mapping and
                        // mode files named in this class contain none and stay.
                        if (tempList[i].contains("#")) {
                            temp = new File(file, tempList[i]);
                            if (temp.exists()) {
                                temp.delete();
                            }

                        }
                    }
                }
            }
            PreferenceUtils.putVersion(context, Utils.getVersion(context));
        }
    }
}
