/*
 * An app-list entry with an icon URL added. It keeps the parent's sort weight so that compareTo
 * can order recommended apps.
 */
package com.melsavio.keymap.bean;

import java.io.Serializable;

public class RecommonedAppBean extends GameAppListBean implements Serializable {
    private String iconUrl;
    public RecommonedAppBean(String appName , String packName , int type ,String iconUrl , int sort){
        super(appName,packName,type,sort);
        this.iconUrl = iconUrl;
    }

    public RecommonedAppBean() {
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
