/*
 * Holds one app-list entry: a name, a package, a type code and a sort weight. Entries order
 * themselves by that weight, highest first, and the subclasses add their own fields on top.
 */
package com.melsavio.keymap.bean;

import java.io.Serializable;

public class GameAppListBean implements Serializable , Comparable {

    protected String appName;
    protected String packName;
    /**
     * Only the four-argument constructor sets this weight, so beans built any other way keep 0 and
     * compare equal to each other.
     */
    protected int sort;
    protected int type;
    public GameAppListBean(String appName , String packName , int type){
        this.appName = appName;
        this.packName = packName;
        this.type = type;
    }
    public GameAppListBean(String appName , String packName , int type , int sort){
        this.appName = appName;
        this.packName = packName;
        this.type = type;
        this.sort = sort;
    }

    public GameAppListBean() {
    }

    public GameAppListBean(int type){
        this.type = type;
    }
    public GameAppListBean(String packName){
        this.packName = packName;
    }
    public String getAppName() {
        return appName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackName() {
        return packName;
    }

    @Override
    public String toString() {
        return "GameAppListBean{" +
                "appName='" + appName + '\'' +
                ", packName='" + packName + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Subtracts this weight from the other's, so the larger weight sorts first. For example, this
     * 1 against other 3 gives 2, which places this after the other. A non-bean argument compares
     * as equal.
     */
    @Override
    public int compareTo(Object o) {
        if(o instanceof GameAppListBean) {
            GameAppListBean bean = (GameAppListBean) o;
            return bean.sort - this.sort;
        }
        return 0;
    }
}
