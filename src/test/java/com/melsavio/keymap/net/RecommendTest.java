package com.melsavio.keymap.net;

import static org.junit.Assert.assertEquals;

import com.melsavio.keymap.bean.GameAppListBean;
import com.melsavio.keymap.bean.RecommonedAppBean;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import market.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(CZUpdateHelper.SERVER_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    private static ArrayList<GameAppListBean> ask(String... ids) throws Exception {
        return PRecommendServiceImpl.getInstance().getAppList(
                new AppListRequest(new JSONArray(ids), "1.0"), RuntimeEnvironment.getApplication());
    }

    @Test
    public void getAppListGivesTheCatalogsAppsWithTheirRequestIndex() throws Exception {
        server = MarketServer.start(0, Paths.get("stubs/market/catalog.tsv"));
        System.setProperty(CZUpdateHelper.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        ArrayList<GameAppListBean> beans = ask("com.example.moba", "com.example.unknown", "com.example.game");
        List<String> found = new ArrayList<>();
        for (GameAppListBean bean : beans) {
            RecommonedAppBean app = (RecommonedAppBean) bean;
            found.add(app.getPackName() + "|" + app.getAppName() + "|" + app.getIconUrl() + "|" + app.getType());
        }
        assertEquals(List.of(
                "com.example.moba|Example Arena|https://market.example.com/logo/com.example.moba.png|2",
                "com.example.game|Example Racer|https://market.example.com/logo/com.example.game.png|2"), found);
        // Their sorts are 0 and 2, the ids' places in the request; a larger sort comes first.
        assertEquals(2, beans.get(0).compareTo(beans.get(1)));
    }

    @Test(expected = Exception.class)
    public void getAppListThrowsWhenNoServerAnswers() throws Exception {
        HttpServer gone = MarketServer.start(0, Paths.get("stubs/market/catalog.tsv"));
        gone.stop(0);
        System.setProperty(CZUpdateHelper.SERVER_PROPERTY, "http://127.0.0.1:" + gone.getAddress().getPort());
        ask("com.example.game");
    }
}
