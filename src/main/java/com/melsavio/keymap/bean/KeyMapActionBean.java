/*
 * Holds one key-map action row: a title, content text, a resource id, a type and an action type,
 * all fixed by the constructor.
 */
package com.melsavio.keymap.bean;

public class KeyMapActionBean {
    private String title;
    private String content;
    /**
     * A plain int handed back by getResId; this class does not resolve it.
     */
    private int resId;
    private int type;
    private int actionType;

    public KeyMapActionBean(String title, String content, int resId, int type,int actionType){
        this.title = title;
        this.content = content;
        this.resId = resId ;
        this.type = type;
        this.actionType = actionType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getResId() {
        return resId;
    }

    public int getActionType() {
        return actionType;
    }
}
