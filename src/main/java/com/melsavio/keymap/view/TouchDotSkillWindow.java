/*
 * Draws a skill-key dot whose delete button is hidden from construction and whose icon stays
 * visible through hideOtherView. setMapInfo supplies the mapping that picks the drawables.
 * saveConfig also copies position, direction and distance from that mapping, so it must be set
 * before saveConfig runs with key text.
 */
package com.melsavio.keymap.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyMappingInfo;
import android.view.View;

import com.melsavio.keymap.R;
import com.melsavio.keymap.TouchDotWindow;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchDotSkillWindow extends TouchDotWindow {


    public TouchDotSkillWindow(Context context) {
        this(context, null);
    }

    public TouchDotSkillWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchDotSkillWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDelete.setVisibility(View.GONE);
    }

    @Override
    public void hideOtherView(boolean isHide)
    {
        //不要隐藏图标
    }

    private KeyMappingInfo mapInfo;

    public void setMapInfo(KeyMappingInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    @Override
    protected void setImgBgByKey(String key) {
        // Direction 20 selects the sccancel drawables, here and in the focus variant. A null
        // mapping falls back to sckey.
        if (mapInfo!=null && mapInfo.direction == 20){
            mTouchDotInnerView.setBackgroundResource(R.drawable.sccancel);
        }
        else{
            mTouchDotInnerView.setBackgroundResource(R.drawable.sckey);
        }


    }
    @Override
    protected void setImgBgFocusByKey(String key) {
        if (mapInfo!=null && mapInfo.direction == 20){
            mTouchDotInnerView.setBackgroundResource(R.drawable.sccancel_focus);
        }
        else{
            mTouchDotInnerView.setBackgroundResource(R.drawable.sckey_focus);
        }

    }
    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        // With no key text (null or empty) there is nothing to save, and the caller gets null
        // rather than an empty list.
        if (TextUtils.isEmpty(mKeyText)){
            return null;
        }
        List<KeyMappingInfo> result = new ArrayList<>(1);
        KeyMappingInfo info = KeyMappingInfo.obtain();

        info.x =mapInfo.x;
        info.y = mapInfo.y;

        // Index 0 becomes the key code and index 1 the modifier. Position and distance stay those
        // of the stored mapping, so only the key changes.
        int []keyid = Utils.keyText2Key(mKeyText);
        info.keyCode = keyid[0];
        info.direction = mapInfo.direction; //保持原来方向
        info.distance = mapInfo.distance;
        info.keyCodeModifier = keyid[1];
        result.add(info);
        return result;
    }
}
