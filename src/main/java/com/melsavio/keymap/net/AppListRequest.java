/*
 * The request body for an app lookup: the shared version, arch and language fields plus a JSON
 * array of app ids.
 */
package com.melsavio.keymap.net;

import org.json.JSONArray;

public class AppListRequest extends BaseRequest {
    public JSONArray appIds;

    public AppListRequest(JSONArray appIds, String version ) {
        super(version);
        this.appIds = appIds;
    }
}
