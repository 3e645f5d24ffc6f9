/*
 * A joystick-style touchpad that reuses TouchPadMouseWindow's layout, resizing and delete button,
 * but has its own background and hides the prompt. It starts one default height lower than the
 * base class's position, 100 dp from the left edge. saveConfig writes the fixed key code 295 and
 * direction 5 instead of the mapping kept by updateView.
 */
package com.melsavio.keymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.R;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchPadHandCrossWdow extends TouchPadMouseWindow {
    public TouchPadHandCrossWdow(Context context) {
        this(context, null);
    }

    public TouchPadHandCrossWdow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPadHandCrossWdow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchPadInnerView.setBackgroundResource(R.drawable.ic_joystck);
        mDelBtn.setVisibility(VISIBLE);
        mPrompt.setVisibility(GONE); // 隐藏提示
        params.topMargin = (mDisplayMetrics.heightPixels - mNavigationBarHeight - mDefHeight) / 2 + mDefHeight;
        params.leftMargin = Utils.dip2px(getContext(), 100);
        setLayoutParams(params);
    }
    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        int screenPos[] = new int[2];
        getLocationOnScreen(screenPos);
        List<KeyMappingInfo> result = new ArrayList<>();
        KeyMappingInfo info = KeyMappingInfo.obtain();
        info.x = screenPos[0] + getWidth() / 2;
        info.y = screenPos[1] + getWidth() / 2;
        // The radius is half the width minus the padding on each side. For example, width 600 px
        // with 50 px padding gives 250.
        info.distance = (getWidth() - Utils.dip2px(getContext(), OFFSET_DP) * 2) / 2;
        info.keyCode = 295;
        info.direction = 5;
        result.add(info);
        return result;
    }
}
