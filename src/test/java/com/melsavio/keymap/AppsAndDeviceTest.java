/*
 * Robolectric tests of the Utils helpers for installed apps, launching, screen ratio, language,
 * ABI, network and game-mode text. Host.reset runs before each test, and Host.install adds
 * packages as a test needs them, so each case starts from a known set of apps.
 */
package com.melsavio.keymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.melsavio.keymap.bean.InstalledAppBean;
import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsAndDeviceTest {
    private static final String GAME = "com.example.game";
    private Application context;

    @Before
    public void setUp() {
        Host.reset("");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void installedAppsAreListedWithTheirMappingState() {
        Host.install(context, GAME, "Racer");
        DataManager.getInstance(context).saveKeyMappings(GAME, 1, new ArrayList<>());

        assertTrue(Utils.getAllApps(context).containsKey(GAME));
        Map<String, InstalledAppBean> apps = Utils.getAllAppInfo(context);
        assertEquals(List.of(GAME), new ArrayList<>(apps.keySet()));
        assertEquals("Racer", apps.get(GAME).getAppName());
        // The third argument becomes the bean's type.
        InstalledAppBean game = Utils.getInstallAppByPkg(GAME, context, 2);
        assertEquals(2, game.getType());
        assertNotNull(Utils.getApkIcon(context, GAME));
        // An icon comes back even for a package that is not installed.
        assertNotNull(Utils.getApkIcon(context, "com.example.none"));
        assertTrue(Utils.isInstalled(context, GAME));
        assertFalse(Utils.isInstalled(context, "com.example.none"));
    }

    @Test
    public void launchGoesThroughTheRecommendedAppPackage() {
        // Before the recommended app package is installed, launching only shows the expected toast
        // text.
        Utils.launchApp(context, GAME);
        assertEquals("失败", ShadowToast.getTextOfLatestToast());

        Host.install(context, "com.melsavio.recommendedapp", "Apps");
        Utils.launchApp(context, GAME);
        // Once that package is installed, the launch goes to it and names the game in the pakName
        // extra.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("com.melsavio.recommendedapp", started.getComponent().getPackageName());
        assertEquals(GAME, started.getStringExtra("pakName"));
    }

    @Test
    public void deviceRatioFallsBackToFourByThree() {
        // Default qualifiers give 16:9, and 640 by 400 is 1.6, which gives 16:10. 1280 by 540,
        // about 2.37, matches neither and falls back to 4:3.
        assertEquals("16:9", Utils.getDeviceRatio(context));
        RuntimeEnvironment.setQualifiers("w640dp-h400dp-land-xhdpi");
        assertEquals("16:10", Utils.getDeviceRatio(context));
        RuntimeEnvironment.setQualifiers("w1280dp-h540dp-land-xhdpi");
        assertEquals("4:3", Utils.getDeviceRatio(context));
    }

    @Test
    public void deviceFacts() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // English gives en, while French gives zh_cn. The default locale is restored in
            // finally so later tests are not affected.
            assertEquals("en", Utils.getLang());
            Locale.setDefault(Locale.FRENCH);
            assertEquals("zh_cn", Utils.getLang());
        } finally {
            Locale.setDefault(locale);
        }
        // An x86_64 entry after arm64-v8a still gives x86; arm64-v8a alone gives arm.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "x86_64"});
        assertEquals("x86", Utils.getArchitecture());
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        assertEquals("arm", Utils.getArchitecture());

        assertTrue(Utils.isNetworkConnected(context));
        // A null active network makes isNetworkConnected false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkConnected(context));

        assertEquals(context.getString(R.string.game_mode_joystick), Utils.getGameModeFromRes(2));
        // Mode 3 has no name, so the text is empty. In the hint, mode 7 adds nothing after mode
        // 0's hint and its blank line.
        assertEquals("", Utils.getGameModeFromRes(3));
        assertEquals(context.getString(R.string.game_mode_normal_hint) + "\n\n", Utils.getGameModeHint(List.of(0, 7)));
    }
}
