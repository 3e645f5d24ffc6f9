package com.melsavio.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.bean.GameAppListBean;
import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private static final String GAME = "com.example.game";
    private static final String GONE = "com.example.gone";
    private Context context;

    @Before
    public void setUp() {
        Host.reset("");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gameListDropsUninstalledGamesWithTheirMappings() {
        Host.install(context, GAME, "Racer");
        PreferenceUtils.addToGameListPreference(context, List.of(new GameAppListBean(GAME)));
        PreferenceUtils.addToGameListPreference(context, GONE);
        context.getSharedPreferences("keymap_prefs", Context.MODE_PRIVATE).edit()
                .putStringSet("prefs_keymaps", Set.of(GAME, GONE)).commit();
        DataManager.getInstance(context).saveKeyMappings(GONE, 1, new ArrayList<KeyMappingInfo>());
        KeyMapService.mStartFromGameListApp = GONE;

        List<GameAppListBean> games = PreferenceUtils.getAddGamesFromPreference(context, Utils.getAllAppInfo(context));
        assertEquals(1, games.size());
        assertEquals("Racer", games.get(0).getAppName());
        assertEquals(Set.of(GAME), PreferenceUtils.getSaveGameList(context));
        assertEquals(List.of(GAME), PreferenceUtils.getKeyMapOnApps());
        assertFalse(DataManager.getInstance(context).getData().containsKey(GONE));
        assertEquals("", KeyMapService.mStartFromGameListApp);
        assertEquals(1, PreferenceUtils.getGamesFromPreference(context, Utils.getAllApps(context)).size());
    }

    @Test
    public void shortcutKeysRefuseRepeatsAndOverlappingCombinations() {
        assertTrue(PreferenceUtils.addShortcutKey("A"));
        assertFalse(PreferenceUtils.addShortcutKey("A"));
        assertFalse(PreferenceUtils.addShortcutKey("A+C"));
        assertTrue(PreferenceUtils.addShortcutKey(" LB + X "));
        assertFalse(PreferenceUtils.addShortcutKey(" LB "));
        assertTrue(PreferenceUtils.addShortcutKey(" LB + Y "));
        PreferenceUtils.removeShortcutKey("A");
        assertTrue(PreferenceUtils.addShortcutKey("A+C"));
        PreferenceUtils.removeAllShortcutKey();
        assertTrue(PreferenceUtils.addShortcutKey(" LB "));
    }

    @Test
    public void removingTheRunningGameFromTheMappingsTurnsItOff() {
        DataManager.getInstance(context).saveKeyMappings(GAME, 1, new ArrayList<KeyMappingInfo>());
        KeyMapService.mRunningApp = GAME;
        PreferenceUtils.savePkgName(context, GAME, "");
        assertEquals(GAME, PreferenceUtils.getRunningPkgName(context));
        PreferenceUtils.removeFromGameListPreference(context, GAME, false);
        assertEquals(-1, DataManager.getInstance(context).getKeyMapState(GAME));
        assertTrue(PreferenceUtils.isFirstRemove(context));
        PreferenceUtils.changeIsFirstRemove(context);
        assertFalse(PreferenceUtils.isFirstRemove(context));
    }
}
