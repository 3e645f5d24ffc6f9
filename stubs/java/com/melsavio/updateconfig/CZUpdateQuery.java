/*
 * Small working replacement for the maker's update/config client (not served by any registry):
 * a query whose JSON body subclasses fill in injectExtraData.
 */
package com.melsavio.updateconfig;

import android.content.Context;

import org.json.JSONObject;

public class CZUpdateQuery {

    public String toJsonString(Context context) {
        JSONObject jsonObj = new JSONObject();
        injectExtraData(jsonObj);
        return jsonObj.toString();
    }

    protected void injectExtraData(JSONObject jsonObj) {
    }
}
