/*
 * Pairs a package name with a current mode number and a list of mode numbers, all public and set
 * by the constructor.
 */
package com.melsavio.keymap.bean;

import java.util.List;

public class GameMode {
    public int mode;
    public String pkgName;
    public List<Integer> modes;

    public GameMode(String pkgName ,int mode ,List<Integer> modes){
        this.mode = mode;
        this.pkgName = pkgName;
        this.modes = modes;
    }

    /**
     * Calls modes.toString(), so it expects a non-null list.
     */
    @Override
    public String toString() {
        return "GameMode{" +
                "mode=" + mode +
                ", pkgName='" + pkgName + '\'' +
                ", modes=" + modes.toString() +
                '}';
    }
}
