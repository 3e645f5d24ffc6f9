/*
 * Small working replacement for the maker's update/config client (not served by any registry):
 * what one request got back, the response body, or null when no server answered.
 */
package com.melsavio.updateconfig;

public class ReturnParams {
    public byte[] mRetData;
}
