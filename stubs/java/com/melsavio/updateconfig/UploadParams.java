/*
 * Small working replacement for the maker's update/config client (not served by any registry):
 * what one request sends, the API path on the server and the body.
 */
package com.melsavio.updateconfig;

public class UploadParams {
    public String mAPI;
    public byte[] mSendData;
}
