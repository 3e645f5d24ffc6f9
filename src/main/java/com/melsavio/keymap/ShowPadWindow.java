/*
 * Shows a square pad overlay for a direction-style key mapping. updateView stores the key code and
 * sizes the view as a square of side 2×distance centred on the mapping point. It then lets
 * showViewByDirection swap in an icon for special pad directions, and for directions 1 to 4 writes
 * the key symbol into the matching edge label. onLayout places the four edge labels once, on the
 * first layout pass, from the inner pad's measured size. setAlphaPreview reads the key code stored
 * by updateView, so updateView has to run first for its key-code checks to apply.
 */
package com.melsavio.keymap;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.Utils;

public class ShowPadWindow extends RelativeLayout implements IShortcutKeyShowWindow {

    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    private int mDefWidth;
    private int mDefHeight;
    /**
     * The order is left, up, right, down. Direction values 1 to 4 index this array as direction -
     * 1, so direction 3 selects R.id.right.
     */
    private int[] mTextViewIDs = {
            R.id.left, R.id.up, R.id.right, R.id.down
    };
    private View mTouchPadInnerView;
    private View mCircleView;

    private int DEF_WIDTH_DP=200;
    private int DEF_HEIGHT_DP=200;
    /**
     * Cleared after the first onLayout, so label margins are computed only once.
     */
    private boolean mIsFirst = true;
    private int keyCode;

    private int mNavigationBarHeight;

    public ShowPadWindow(Context context) {
        this(context, null);
    }

    public ShowPadWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowPadWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mDefWidth = Utils.dip2px(mContext, DEF_WIDTH_DP);
        mDefHeight = Utils.dip2px(mContext, DEF_HEIGHT_DP);

        LayoutInflater.from(context).inflate(R.layout.touchpad_show_window,
                this);

        mDisplayMetrics = context.getResources()
                .getRealDisplayMetrics();

        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(17105163);

        mTouchPadInnerView = findViewById(R.id.touchpad_inner_view);

        mCircleView = findViewById(R.id.circle_view);

        for (int i = 0; i < mTextViewIDs.length; ++i) {
            TextView textView = (TextView) findViewById(mTextViewIDs[i]);
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * For special pad directions, the pad shows an icon chosen by direction, all four labels are
     * hidden and the circle background is removed. Other directions leave the view untouched.
     */
    public void showViewByDirection(KeyMappingInfo mapInfo) {
        if (DirectionKMap.isPadSpecial(mapInfo.direction)) {
            int res = getBgResByDirection(mapInfo.direction);
            mTouchPadInnerView.setBackgroundResource(res);
            for (int i = 0; i < mTextViewIDs.length; ++i) {
                TextView textView = (TextView) findViewById(mTextViewIDs[i]);
                textView.setVisibility(GONE);
            }
            mCircleView.setBackground(null);
        }
    }

    private int getBgResByDirection(int direction) {
        switch (direction) {
            case 5:
                return R.drawable.ic_joystck;
            case 6:
                return R.drawable.ic_hand_pad_l;
            case 7:
                return R.drawable.ic_hand_pad_r;
            case 8:
                return R.drawable.touchpad_mouse;
            default:
                // Any other direction returns 0, and passing 0 to setBackgroundResource removes
                // the background.
                return 0;
        }
    }

    @Override
    public void setAlphaPreview(float transparencyProgress,
                                         boolean hideotherview) {
        setAlpha(transparencyProgress);
        hideOtherView(hideotherview);
        // Key codes 296 and 297 make the view fully transparent whatever the transparency progress
        // is, because these calls run after the first setAlpha.
        if (keyCode == 296){
            setAlpha(0);
        }
        if (keyCode == 297){
            setAlpha(0);
        }
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    public void hideOtherView(boolean hide) {
    }

    public void updateView(KeyMappingInfo mapInfo) {
        this.keyCode = mapInfo.keyCode;
        RelativeLayout.LayoutParams wL =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // With no positive distance, half of the 200 dp default width is used. For example,
        // distance 120 gives a 240 px square, and x=400 puts its left edge at 280.
        int distance = mapInfo.distance > 0 ? mapInfo.distance : mDefWidth/ 2;
        wL.leftMargin = (int) (mapInfo.x - distance);
        wL.topMargin =  (int) (mapInfo.y -distance);

        wL.width = distance*2;
        wL.height = distance*2;
        setLayoutParams(wL);

        showViewByDirection(mapInfo);

        // KeyEvent.keyCodeToString returns names like "KEYCODE_W". The prefix is stripped to "W"
        // before KeyCodeSpecial.getSymbol maps it to the shown text.
        if (mapInfo.direction >= 1 && mapInfo.direction <= 4) {
            TextView textView = (TextView) findViewById(mTextViewIDs[mapInfo.direction - 1]);
            String keyText = KeyCodeSpecial.getSymbol(KeyEvent.keyCodeToString(mapInfo.keyCode).replace("KEYCODE_", ""));
            textView.setText(keyText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after super.onLayout so that the inner pad and label sizes are known. The flag
        // is cleared after the call, so the re-layout requested by setLayoutParams does not
        // recompute the margins.
        if (mIsFirst) {
            updateTouchPadTextPos();
            mIsFirst = false;
        }
    }

    /**
     * Each label is placed a quarter of the way into a region two thirds the pad's size, minus
     * half the label's own size. For example, padWidth 300 gives textWidth 200, and a 40 px wide
     * left label gets leftMargin 200/4 - 20 = 30. All of this uses integer division.
     */
    private void updateTouchPadTextPos() {
        int padWidth = mTouchPadInnerView.getWidth();
        int padHeight = mTouchPadInnerView.getHeight();

        int textWidth = padWidth * 2 / 3;
        int textHeight = padHeight * 2 / 3;

        for (int i = 0; i < mTextViewIDs.length; ++i) {

            View view = findViewById(mTextViewIDs[i]);
            RelativeLayout.LayoutParams rlp =
                    (RelativeLayout.LayoutParams) view
                            .getLayoutParams();

            switch (mTextViewIDs[i]) {
                case R.id.left: {
                    rlp.leftMargin = textWidth / 4 - view.getWidth() / 2;
                }
                break;
                case R.id.up: {
                    rlp.topMargin = textHeight / 4 - view.getHeight() / 2;
                }
                break;
                case R.id.right: {
                    rlp.rightMargin = textWidth / 4 - view.getWidth() / 2;
                }
                break;
                case R.id.down: {
                    rlp.bottomMargin = textHeight / 4 - view.getHeight() / 2;
                }
                break;
            }
            view.setLayoutParams(rlp);
        }
    }
}
