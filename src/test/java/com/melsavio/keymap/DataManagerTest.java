/*
 * Robolectric tests of DataManager, the store of each game's key mappings. They cover saving,
 * reloading from files, turning mappings on and off, preset import from XML, per-mode layouts
 * driven by a JSON mode file, reset, the game list and cleanup on a version change. Preset files
 * are written to the app's files dir with the group and key helpers, imported, and then re-read
 * through reload, which clears the singleton so the next getInstance reads the files again. The
 * tests check Host.pushed for the key codes sent to the system.
 */
package com.melsavio.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.bean.GameMode;
import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.DataUtil;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private static final String GAME = "com.example.game";
    private static final String OTHER = "com.example.other";
    private Context context;

    @Before
    public void setUp() {
        Host.reset("");
        context = RuntimeEnvironment.getApplication();
    }

    private DataManager data() {
        return DataManager.getInstance(context);
    }

    /** Reads the files again, as a new start of the app does. */
    private DataManager reload() {
        // Clearing the static singleton makes data() build a new store from disk.
        DataManager.sInstance = null;
        return data();
    }

    /**
     * Files.writeString overwrites, so a second write under the same name replaces the file.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /**
     * Every key gets x 100.5, y 200 and distance 30, and only the key code differs, so codes()
     * alone tells layouts apart.
     */
    private static ArrayList<KeyMappingInfo> keys(int... keyCodes) {
        ArrayList<KeyMappingInfo> infos = new ArrayList<>();
        for (int keyCode : keyCodes) {
            KeyMappingInfo info = KeyMappingInfo.obtain();
            info.keyCode = keyCode;
            info.x = 100.5f;
            info.y = 200f;
            info.distance = 30;
            infos.add(info);
        }
        return infos;
    }

    private static List<Integer> codes(List<KeyMappingInfo> infos) {
        List<Integer> codes = new ArrayList<>();
        for (KeyMappingInfo info : infos) {
            codes.add(info.keyCode);
        }
        return codes;
    }

    /**
     * Attributes go in exactly as given, so an empty version or mode becomes an empty attribute.
     */
    private static String group(String pkg, String version, String mode, String infos) {
        return "<keyMappingInfos pkgName=\"" + pkg + "\" state=\"1\" version=\"" + version + "\" mode=\""
                + mode + "\">" + infos + "</keyMappingInfos>";
    }

    /**
     * Coordinates are text fractions of the screen, such as 0.25 and 0.5, which import then scales
     * to pixels.
     */
    private static String key(int keyCode, int direction, String distance, String x, String y) {
        return "<keyMappingInfo keyCode=\"" + keyCode + "\" keyCodeModifier=\"0\" direction=\"" + direction
                + "\" distance=\"" + distance + "\" x=\"" + x + "\" y=\"" + y + "\"/>";
    }

    /** Imports a preset file and reads the store again. */
    private DataManager importPresets(String... groups) throws Exception {
        // All groups share one root element, in the order given.
        String path = write("presets.xml", "<?xml version='1.0'?><root>" + String.join("", groups) + "</root>");
        data().handlePresetConfigFile(path);
        return reload();
    }

    @Test
    public void storeSavesLoadsSwitchesRemovesAndPushes() {
        data().saveKeyMappings(GAME, 1, keys(45, 46));
        // Saving pushes at once: the pushed list carries 45 and 46.
        assertEquals(List.of(45, 46), codes(Host.pushed));

        DataManager loaded = reload();
        assertTrue(loaded.isKeyMapOnForApp(GAME));
        // 100.5 comes back exactly after the round trip through the file.
        assertEquals(100.5f, loaded.getData().get(GAME).infos.get(0).x, 0f);
        loaded.changeKeyMapState(GAME, 0);
        assertFalse(reload().isKeyMapOnForApp(GAME));
        // With the mapping off the push still succeeds but sends no keys.
        assertTrue(data().setKeyMapToService(GAME));
        assertTrue(Host.pushed.isEmpty());

        data().removeKeyMapInfo(GAME);
        // After removal the game has no entry, reported as state -1.
        assertEquals(-1, reload().getKeyMapState(GAME));
        data().saveKeyMappings(context.getPackageName(), 1, keys(45));
        // A mapping for this app's own package is not kept.
        assertFalse(reload().getData().containsKey(context.getPackageName()));
    }

    @Test
    public void presetImportKeepsTheAppsVersionAndScalesToTheScreen() throws Exception {
        // Only groups whose version list holds the app version count; the version test shows that
        // version is 1.0. The 2.0 group is skipped, the mode 2 group is kept for mode 2, and
        // OTHER, with no version, is no preset at all.
        DataManager store = importPresets(
                group(GAME, "0.9,1.0", "", key(29, 1, "100", "0.25", "0.5") + key(30, 2, "0", "0.25", "0.5")
                        + key(31, 12, "0", "0.8", "0.9")),
                group(GAME, "2.0", "", key(99, 1, "100", "0.5", "0.5")),
                group(GAME, "1.0", "2", key(96, 0, "50", "0.5", "0.5")),
                group(OTHER, "", "", key(29, 0, "0", "0.1", "0.1")));
        assertTrue(store.isPreApp(GAME));
        assertFalse(store.isPreApp(OTHER));

        store.addKeyMapInfo(GAME);
        List<KeyMappingInfo> infos = store.getData().get(GAME).infos;
        assertEquals(List.of(29, 30, 31), codes(infos));
        // The pixel values imply a 1920 by 1080 test screen: 0.25 times 1920 is 480 and 0.5 times
        // 1080 is 540. Distance 100 becomes 192.
        assertEquals(480f, infos.get(0).x, 0.01f);
        assertEquals(540f, infos.get(0).y, 0.01f);
        assertEquals(192, infos.get(0).distance);
        // No distance: 75dp for a pad, 0.088 of the width for a smart-cast key.
        assertEquals(150, infos.get(1).distance);
        // 0.088 times 1920 is 168.96, kept as 168; 150 for 75dp means a density of 2.
        assertEquals(168, infos.get(2).distance);
        // Switching to mode 2 swaps in the mode 2 group, key 96.
        store.updateUserKeyMapInfo(GAME, 2);
        assertEquals(List.of(96), codes(store.getData().get(GAME).infos));
    }

    @Test
    public void smartCastPresetsTakeTheBuiltInLayouts() throws Exception {
        // For this package the preset groups are ignored: mode 1 takes DataUtil's real layout and
        // mode 2 its joystick layout.
        String sgame = "com.tencent.tmgp.sgame";
        DataManager store = importPresets(group(sgame, "1.0", "1", key(29, 0, "0", "0.1", "0.1")),
                group(sgame, "1.0", "2", key(29, 0, "0", "0.1", "0.1")));
        store.updateUserKeyMapInfo(sgame, 1);
        assertEquals(codes(DataUtil.getRealMapInfo()), codes(store.getData().get(sgame).infos));
        store.updateUserKeyMapInfo(sgame, 2);
        assertEquals(codes(DataUtil.getJoystickMapInfo()), codes(store.getData().get(sgame).infos));
    }

    @Test
    public void resetRestoresAPresetGameAndDropsAnyOther() throws Exception {
        DataManager store = importPresets(group(GAME, "1.0", "", key(29, 1, "100", "0.25", "0.5")));
        // Both games get a player layout, and GAME a chosen mode, so reset has something to undo.
        store.saveKeyMappings(GAME, 1, keys(45));
        store.saveKeyMappings(OTHER, 1, keys(46));
        PreferenceUtils.putGameMode(context, GAME, 1);

        // Reset of a preset game restores the preset, key 29, pushes it and sets the chosen mode
        // back to -1.
        store.resetKeyMap(GAME);
        assertEquals(List.of(29), codes(store.getData().get(GAME).infos));
        assertEquals(List.of(29), codes(Host.pushed));
        assertEquals(-1, PreferenceUtils.getGameMode(context, GAME));
        // Reset of a game with no preset removes its entry, on disk too, and pushes an empty
        // mapping.
        store.resetKeyMap(OTHER);
        assertFalse(reload().getData().containsKey(OTHER));
        assertTrue(Host.pushed.isEmpty());
    }

    @Test
    public void aModeWithoutItsOwnPresetTakesThePlainOneAndResetDropsThePlayersLayout() throws Exception {
        // The mode file makes mode 1 GAME's default, while the only preset group has no mode.
        data().copyPresetConfigFile(write("modes.json", "[{\"pkg\":\"" + GAME + "\",\"mode\":1,\"modes\":\"0-1\"}]"));
        DataManager store = importPresets(group(GAME, "1.0", "", key(29, 1, "100", "0.25", "0.5")));
        // With no mode 1 group, mode 1 falls back to the plain preset, key 29.
        store.addKeyMapInfo(GAME);
        assertEquals(List.of(29), codes(store.getData().get(GAME).infos));

        store.saveKeyMappings(GAME, 1, keys(45));
        store.resetKeyMap(GAME);
        assertEquals(List.of(29), codes(Host.pushed));
        store = reload();
        // After the reset and a restart, merging does not bring the player's key 45 back.
        store.mergeUserKeyMapInfo();
        assertEquals(List.of(29), codes(store.getData().get(GAME).infos));
    }

    @Test
    public void installedPresetGamesJoinTheStoreAndTheGameList() throws Exception {
        // GAME is installed as Racer; OTHER stays uninstalled.
        Host.install(context, GAME, "Racer");
        // Installed with no launcher activity: nothing to list.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(context.getPackageManager()).installPackage(service);
        DataManager store = importPresets(group(GAME, "1.0", "", key(29, 1, "100", "0.25", "0.5")),
                group(OTHER, "1.0", "", key(30, 1, "100", "0.25", "0.5")),
                group(OTHER, "1.0", "1", key(31, 1, "100", "0.25", "0.5")),
                group(service.packageName, "1.0", "", key(32, 1, "100", "0.25", "0.5")));
        // The array holds OTHER alone, the preset package that is not installed; its mode 1 group
        // adds no second entry.
        assertEquals("[\"" + OTHER + "\"]", store.getPreAppPkgArray().toString());
        // Of the installed preset packages only GAME, which has a launcher activity, needs adding
        // to the game list.
        assertEquals(1, store.getPreAppNeedAdd().size());
        assertEquals("Racer", store.getPreAppNeedAdd().get(0).getAppName());
        // The service package is uninstalled before updateByPreData runs.
        shadowOf(context.getPackageManager()).deletePackage(service.packageName);

        // Preset data joins the store for GAME and OTHER under their plain keys, and only the
        // installed GAME joins the saved game list.
        store.updateByPreData();
        assertTrue(store.getData().containsKey(GAME));
        assertTrue(store.getData().containsKey(OTHER));
        assertFalse(store.getData().containsKey(OTHER + "*1"));
        assertEquals(Set.of(GAME), PreferenceUtils.getSaveGameList(context));
        assertTrue(store.getPreAppNeedAdd().isEmpty());
        // Taking GAME off the list makes it due for adding again.
        PreferenceUtils.removeFromGameListPreference(context, GAME, true);
        assertEquals("Racer", store.getPreAppNeedAdd().get(0).getAppName());
    }

    @Test
    public void gameModesComeFromTheModeFileUnlessThePlayerChoseOne() throws Exception {
        // GAME defaults to mode 1 of modes 0, 1 and 2; OTHER defaults to mode 2.
        String path = write("modes.json", "[{\"pkg\":\"" + GAME + "\",\"mode\":1,\"modes\":\"0-1-2\"},"
                + "{\"pkg\":\"" + OTHER + "\",\"mode\":2,\"modes\":\"2\"}]");
        data().copyPresetConfigFile(path);
        // The player's choice of 0 for OTHER outranks the file's 2.
        PreferenceUtils.putGameMode(context, OTHER, 0);
        DataManager store = reload();
        GameMode mode = store.getGameModeMap().get(GAME);
        assertEquals(1, store.getGameMode(GAME));
        assertEquals(List.of(0, 1, 2), mode.modes);
        assertEquals(0, store.getGameMode(OTHER));
        // A game the file does not name gives 0.
        assertEquals(0, store.getGameMode("com.example.none"));
        // An int mode gives the bare package and a text mode gets the *mode suffix, while empty
        // text also gives the bare package.
        assertEquals(GAME, Utils.getGameModeKey(GAME, 0));
        assertEquals(GAME + "*0", Utils.getGameModeKey(GAME, "0"));
        assertEquals(GAME, Utils.getGameModeKey(GAME, ""));

        // A layout saved in each mode is kept for that mode.
        store.saveKeyMappings(GAME, 1, keys(45));
        // Each save goes to the layout of the mode chosen at that time: 45 under mode 1 and 50
        // under mode 0.
        PreferenceUtils.putGameMode(context, GAME, 0);
        reload().saveKeyMappings(GAME, 1, keys(50));
        PreferenceUtils.putGameMode(context, GAME, 1);
        store = reload();
        // Back in mode 1 after a restart, merging shows the mode 1 layout.
        store.mergeUserKeyMapInfo();
        assertEquals(List.of(45), codes(reload().getData().get(GAME).infos));
        // Switching to mode 0 brings back its own layout, 50.
        data().updateUserKeyMapInfo(GAME, 0);
        assertEquals(List.of(50), codes(reload().getData().get(GAME).infos));

        // An entry whose modes are not numbers ends the file; what was read before it stays.
        data().copyPresetConfigFile(write("modes.json", "[{\"pkg\":\"" + OTHER + "\",\"mode\":2,\"modes\":\"2\"},"
                + "{\"pkg\":\"" + GAME + "\",\"mode\":1,\"modes\":\"\"}]"));
        // OTHER, read before the bad entry, keeps its place in the map, and the player's earlier
        // choice of 0 still wins.
        assertEquals(0, reload().getGameMode(OTHER));
        assertTrue(data().getGameModeMap().containsKey(OTHER));
        assertFalse(data().getGameModeMap().containsKey(GAME));
    }

    @Test
    public void versionChangeDeletesTheOldVersionsFiles() throws Exception {
        // The name with # marks this file for deletion; game_keymappings.xml must survive.
        write("old#1.xml", "x");
        write("game_keymappings.xml", "");
        // The first call deletes old#1.xml, keeps game_keymappings.xml and stores 1.0 as the app
        // version.
        DataManager.forceUpdateData(context);
        assertFalse(new File(context.getFilesDir(), "old#1.xml").exists());
        assertTrue(new File(context.getFilesDir(), "game_keymappings.xml").exists());
        assertEquals("1.0", PreferenceUtils.getAppVersion(context));
        write("new#2.xml", "x");
        // With 1.0 already stored, the second call deletes nothing.
        DataManager.forceUpdateData(context);
        assertTrue(new File(context.getFilesDir(), "new#2.xml").exists());
    }
}
