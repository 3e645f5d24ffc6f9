/*
 * Places and styles one gamepad-key dot on the key-mapping screen. The constructor positions each
 * new instance using a static counter. The first four dots go to the points of a diamond at three
 * quarters of the screen width, and later ones fill rows of four. updateView stores the mapping.
 * For a direction that DirectionKMap.isKeySmartKill accepts, it also hides the delete button and
 * detaches the focus, touch and key listeners. hideOtherView and saveConfig test the same stored
 * mapping, so updateView has to run first for them to treat the dot as smart-kill.
 */
package com.melsavio.keymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyMappingInfo;
import android.widget.RelativeLayout;

import com.melsavio.keymap.R;
import com.melsavio.keymap.TouchDotWindow;
import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchDotHandkeyWdow extends TouchDotWindow {

    /**
     * Shared by all instances and raised by one in each construction, so it numbers the dots in
     * creation order and picks each dot's layout slot below.
     */
    public static int mHandKeyCount=0;

    public TouchDotHandkeyWdow(Context context) {
        this(context,null);
    }
    /**
     * Static, while yPos belongs to each instance and starts as null. The null check below
     * therefore passes on every construction, and both arrays are rebuilt from the current
     * metrics.
     */
    public static int xPos[]; //手柄位置
    public  int yPos[];

    private KeyMappingInfo mapInfo;

    public TouchDotHandkeyWdow(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchDotHandkeyWdow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This is the vertical centre above the navigation bar, moved up 50 px. For example,
        // height 1080 with a bar of 0 gives a top of 490.
        int top=(mDisplayMetrics.heightPixels-mNavigationBarHeight)/2-50;
        params.topMargin=top;

        int left=3*mDisplayMetrics.widthPixels/4;
        if(xPos==null || yPos==null) {

            // Slots 0 to 3 are left, up, right and down of a centre 150 px right of left. For
            // example, count 1 puts the dot at (left+150, top-150).
            xPos = new int[]{left, left + 150, left + 300, left + 150};
            yPos = new int[]{top, top - 150, top, top + 150};
        }
        // Counts 4 to 19 fill rows of four, 150 px apart. From 20 on, the margins set above are
        // kept.
        if(mHandKeyCount>=4 && mHandKeyCount<20)
        {
            //多个手柄按每排4个排列
            params.leftMargin = left + 150 * (mHandKeyCount % 4) - Utils.dip2px(mContext, 4 * 50);
            // Row number is count/4 rounded down. For example, count 9 is row 2, column 1, so it
            // sits two row heights below top.
            params.topMargin += Utils.dip2px(mContext, 1.5f * 50) * Math.floor(mHandKeyCount / 4.0);

        }else if(mHandKeyCount>=0 && mHandKeyCount < 4){
            params.leftMargin = xPos[mHandKeyCount];
            params.topMargin = yPos[mHandKeyCount];
        }


       mHandKeyCount++;
    }

    @Override
    protected void initDefaultKey() {
        mTextView.setText("");
    }

    @Override
    public void updateView(KeyMappingInfo info, List<Integer> paramList) {
        super.updateView(info, paramList);
        mapInfo = info;
        PLog.d("当前==手柄="+info.direction+"=="+info.keyCode);
        // Smart-kill dots cannot be deleted or moved by these listeners. Other dots get the delete
        // button back.
        if (DirectionKMap.isKeySmartKill(info.direction)){
            mDelete.setVisibility(GONE);
            //去除监听事件
            mTouchDotInnerView.setOnFocusChangeListener(null);
            setOnTouchListener(null);
            setOnKeyListener(null);

        }else{
            mDelete.setVisibility(VISIBLE);
        }
    }


    @Override
    public void hideOtherView(boolean hide) {
        super.hideOtherView( hide);
        if (mapInfo != null && DirectionKMap.isKeySmartKill(mapInfo.direction)){
            mDelete.setVisibility(GONE);
        }else{
            mDelete.setVisibility(VISIBLE);
        }
    }

    /**
     * 返回KeyMappingInfo，让上层保存
     */
    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        // A smart-kill dot returns its stored mapping unchanged and ignores outPos. Every other
        // dot defers to the base save.
        if (mapInfo != null && DirectionKMap.isKeySmartKill(mapInfo.direction)){
            List<KeyMappingInfo> result = new ArrayList<>(1);
            result.add(mapInfo);
            return result;
        }else{
            return super.saveConfig(outPos);
        }
    }

    @Override
    public void fitInScreen(RelativeLayout.LayoutParams params) {
        if (mapInfo != null && DirectionKMap.isKeySmartKill(mapInfo.direction)){
        }

    }

    @Override
    protected void setImgBgByKey(String key) {
        mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key);
        // Only a key containing "右摇杆" gets the big text background here. The inner view always
        // gets the hand-key drawable.
        if (key.contains("右摇杆")){
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_bg_big);
        }
    }
    @Override
    protected void setImgBgFocusByKey(String key) {
        if (key.contains("右摇杆")){
            mTextView.setBackground(null);  // 取消右摇杆文字背景
            PLog.v("设置焦点");
            mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key_focus);
        }
        else{
            mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key_focus);
        }
    }

    @Override
    protected void setTextBg(String key) {
        // This is checked first, so a bare "右摇杆" key of three characters gets no background. Only
        // longer keys containing it reach the big background.
        if (key.length()<=4){
            mTextView.setBackground(null);
        }
        else if (key.contains("右摇杆")){
            PLog.d("设置特殊背景");
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_bg_big);
        }
        else{
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_background);
        }

    }
}
