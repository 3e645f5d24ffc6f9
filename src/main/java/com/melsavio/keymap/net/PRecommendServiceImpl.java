/*
 * Fetches recommended-app details for a list of app ids and turns the JSON reply into list beans.
 * getAppList builds a CZUpdateQuery whose injected fields carry the request data. uploadApi then
 * serializes that query and posts it to an API path through CZUpdateHelper. getSort ranks each
 * returned app by its position among the requested ids, and callers reach one shared instance
 * through getInstance.
 */
package com.melsavio.keymap.net;

import android.content.Context;

import com.melsavio.keymap.bean.GameAppListBean;
import com.melsavio.keymap.bean.RecommonedAppBean;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.Utils;
import com.melsavio.updateconfig.CZUpdateHelper;
import com.melsavio.updateconfig.CZUpdateQuery;
import com.melsavio.updateconfig.ReturnParams;
import com.melsavio.updateconfig.UploadParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRecommendServiceImpl {
    private static PRecommendServiceImpl mInstance;
    private PRecommendServiceImpl() {
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static PRecommendServiceImpl getInstance() {
        if (null == mInstance) {
            synchronized (PRecommendServiceImpl.class) {
                if (null == mInstance) {
                    mInstance = new PRecommendServiceImpl();
                }
            }
        }
        return mInstance;
    }


    public ArrayList<GameAppListBean> getAppList(final AppListRequest request, final Context context)
            throws Exception {
        // Adds the request fields on top of what the base query injects. If one put throws, the
        // fields after it are left out and the request is still sent.
        CZUpdateQuery query = new CZUpdateQuery() {
            @Override
            protected void injectExtraData(JSONObject jsonObj) {
                super.injectExtraData(jsonObj);
                try {
                    jsonObj.put("version", request.version);
                    jsonObj.put("version_code", Utils.getVersionCode(context));
                    jsonObj.put("arch", request.arch);
                    jsonObj.put("lang", request.lang );
                    jsonObj.put("app_ids", request.appIds );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ReturnParams ret = uploadApi(query, "/v1/market/recommendation/apps-in-list",context);

        // A reply with no body surfaces as a bare Exception that carries no message.
        if (ret.mRetData == null) {
            throw new Exception();
        }

        // Decodes with the platform default charset, the same one getBytes uses when sending.
        String rtn = new String(ret.mRetData);
        PLog.w(request.appIds + "****" + request.lang + "**网络返回结果" +rtn);
        // The list is sized to the request, but the reply may hold more or fewer entries than were
        // asked for.
        ArrayList<GameAppListBean> list = new ArrayList<>(request.appIds.length());
        try {
            // A malformed reply, or an element missing a field, ends the loop; beans parsed before
            // that point are still returned.
            JSONArray array = new JSONArray(rtn);
            for(int i = 0;i < array.length();i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Example: with appIds ["a","b","c"], a reply item whose app_id is "c" gets sort
                // 2. An id that is not in the request also gets 0, the same as "a".
                int sort = getSort(jsonObject.getString("app_id") , request.appIds);
                // Every bean gets type 2, and its app_id is stored as the package name.
                RecommonedAppBean bean = new RecommonedAppBean(jsonObject.getString("name"), jsonObject.getString("app_id"), 2,
                        jsonObject.getString("logo_url"),sort);
                list.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the first index whose element equals appId. A non-String element never matches, and
     * the result falls back to 0.
     */
    private int getSort(String appId, JSONArray appIds) {
        try {
            for(int i = 0;i < appIds.length(); i++){
                if(appId.equals(appIds.get(i))){
                    return  i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * Converts the query to JSON with the context and sends its bytes to the url path. It returns
     * the helper's result unchanged, and getAppList then checks that result's mRetData.
     */
    public ReturnParams uploadApi(CZUpdateQuery query ,String url,Context context){

        String sendJson = query.toJsonString(context);
        UploadParams uploadParams = new UploadParams();
        uploadParams.mAPI = url;
        uploadParams.mSendData = sendJson.getBytes();
        return CZUpdateHelper.update(uploadParams);
    }
}
