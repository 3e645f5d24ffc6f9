/*
 * Contract shared by the editor's key windows, so the editor can clear focus, preview and collect
 * positioned mappings from every kind alike.
 */
package com.melsavio.keymap;

import android.view.KeyMappingInfo;

import java.util.List;

/**
 * A window of the editor that holds one or more touch points.
 */
public interface IShortcutKeyWindow {

    void clearFocusView();

    void setAlphaPreview(float alpha, boolean hideOther);

    /**
     * Returns the window's mappings, or null when it has none, and writes its margins and size
     * to outPos (six slots).
     */
    List<KeyMappingInfo> saveConfig(int[] outPos);
}
