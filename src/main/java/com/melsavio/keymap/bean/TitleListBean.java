/*
 * A list entry with only a type and a title type; its name and package stay null and its sort
 * stays 0.
 */
package com.melsavio.keymap.bean;

import java.io.Serializable;

public class TitleListBean extends GameAppListBean implements Serializable {
    protected int titleType;
    public TitleListBean(int type , int titleType){
        super(type);
        this.titleType = titleType;
    }

    public int getTitleType() {
        return titleType;
    }
}
