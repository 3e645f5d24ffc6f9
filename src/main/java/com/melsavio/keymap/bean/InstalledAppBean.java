/*
 * Game-list entry for an installed app, adding its mapping state to the name, package and type
 * handed to GameAppListBean.
 */
package com.melsavio.keymap.bean;

import java.io.Serializable;

/**
 * An installed app in the game list, with its key-mapping state (-1 when it has none).
 */
public class InstalledAppBean extends GameAppListBean implements Serializable {
    protected int state;

    public InstalledAppBean(String appName, String packName, int type, int state) {
        super(appName, packName, type);
        this.state = state;
    }
}
