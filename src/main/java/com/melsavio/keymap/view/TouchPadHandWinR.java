/*
 * Right-hand counterpart of TouchPadHandWinL. It shares the delete button, hidden prompt and lower
 * start, but has its own drawable, is centred horizontally and saves key code 297 with direction
 * 7. Like its siblings, saveConfig ignores any mapping passed to updateView and reads only the
 * pad's current size and place on screen.
 */
package com.melsavio.keymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyMappingInfo;

import com.melsavio.keymap.R;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchPadHandWinR extends TouchPadMouseWindow {
    public TouchPadHandWinR(Context context) {
        this(context, null);
    }

    public TouchPadHandWinR(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPadHandWinR(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDelBtn.setVisibility(VISIBLE);
        mPrompt.setVisibility(GONE); // 隐藏提示
        mTouchPadInnerView.setBackgroundResource(R.drawable.ic_hand_pad_r);
        params.topMargin = (mDisplayMetrics.heightPixels - mNavigationBarHeight - mDefHeight) / 2 + mDefHeight;
        // Centres the default width horizontally. For example, 1920 px width and 400 px default
        // width give 760.
        params.leftMargin = mDisplayMetrics.widthPixels / 2 - mDefWidth / 2;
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
        info.distance = (getWidth() - Utils.dip2px(getContext(), OFFSET_DP) * 2) / 2;
        info.keyCode = 297;
        info.direction = 7;
        result.add(info);
        return result;
    }
}
