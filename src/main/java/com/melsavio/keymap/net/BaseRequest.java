/*
 * Common request fields: the caller's version, plus architecture and language read from Utils at
 * construction time.
 */
package com.melsavio.keymap.net;

import com.melsavio.keymap.util.Utils;

public class BaseRequest {
    public String version;
    public String arch;
    public String lang;

    public BaseRequest(String version) {
        arch = Utils.getArchitecture();
        lang = Utils.getLang();
        this.version = version;
    }
}
