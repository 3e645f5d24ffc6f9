/*
 * Contract of preview windows: transparency control and their key.
 */
package com.melsavio.keymap;

/**
 * A window of the see-through preview shown over the game.
 */
public interface IShortcutKeyShowWindow {

    void setAlphaPreview(float alpha, boolean hideOther);

    int getKeyCode();
}
