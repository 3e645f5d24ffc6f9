package com.melsavio.keymap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyMappingInfo;

import java.util.ArrayList;

public class KeyMapService extends Service {
    /**
     * Closes the overlay of the game named in the "pkgName" extra.
     */
    public static final String BROADCAST_HIDEWINDOW = "com.melsavio.keymap.action.HIDE_WINDOW";
    /**
     * What FloatWindow tells the service's handler when the editor opens and closes.
     */
    public static final int MSG_EDITOR_SHOWN = 1;
    public static final int MSG_EDITOR_CLOSED = 2;

    /**
     * The game in front, whose mappings the editor and the preview show.
     */
    public static String mRunningApp = "";
    public static String mStartFromGameListApp = "";

    /**
     * The mappings of one game and whether they are on (state 1).
     */
    public static class KeyMappingInfosEntry {
        public int state;
        public ArrayList<KeyMappingInfo> infos;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
