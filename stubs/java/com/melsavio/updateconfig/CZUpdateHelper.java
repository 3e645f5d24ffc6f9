/*
 * Small working replacement for the maker's update/config client (not served by any registry):
 * posts a query to the market server and returns the answer. The server's address is the system
 * property updateconfig.server (e.g. http://127.0.0.1:8099); with none set, or no answer, the
 * returned mRetData is null.
 */
package com.melsavio.updateconfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CZUpdateHelper {
    public static final String SERVER_PROPERTY = "updateconfig.server";

    public static ReturnParams update(UploadParams params) {
        ReturnParams ret = new ReturnParams();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return ret;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + params.mAPI).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(params.mSendData);
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream is = connection.getInputStream()) {
                    ret.mRetData = is.readAllBytes();
                }
            }
        } catch (Exception e) {
            ret.mRetData = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }
}
