package com.melsavio.keymap.net;

import org.json.JSONArray;

/**
 * The order of appIds sets each returned bean's sort.
 */
public class AppListRequest extends BaseRequest {
    public JSONArray appIds;

    public AppListRequest(JSONArray app_ids, String version ) {
        super(version);
        this.appIds = app_ids;
    }
}
