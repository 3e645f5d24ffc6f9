/*
 * Shows an image overlay for a shot-style mapping that responds to touch through a
 * KeyMapTouchEvent listener. setShotWindowType picks the image for direction values 9, 10 and 8
 * and keeps the current image for other values. It then positions the view through
 * updateViewInWindow and records the direction and key code. Each reposition hides the delete
 * button, and setAlphaPreview shows it again when passed false.
 */
package com.melsavio.keymap;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsavio.keymap.util.Utils;

public class ShowShotDotWindow extends RelativeLayout implements IShortcutKeyShowWindow {
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Keeps the first nonzero measured width, since a zero measurement leaves it at 0.
     */
    int preWidth = 0;

    private ImageView mTouchDotInnerView;
    private int mNavigationBarHeight;

    private int keyCode;
    /**
     * Only setShotWindowType assigns this, after the view has been repositioned.
     */
    private int currentDirection;

    public ShowShotDotWindow(Context context) {
        this(context, null);
    }

    public ShowShotDotWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowShotDotWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.touch_shot_window, this);

        mDisplayMetrics = mContext.getResources().getRealDisplayMetrics();
        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(17105163);

        setOnTouchListener(new KeyMapTouchEvent(context));
        mTouchDotInnerView = (ImageView) findViewById(R.id.touchdot_inner_view);
    }

    @Override
    public void setAlphaPreview(float transparencyProgress, boolean hideotherview) {
        setAlpha(transparencyProgress);
        hideOtherView(hideotherview);
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    public void setShotWindowType(int directionType, KeyMappingInfo mapInfo) {
        if (directionType == 9) {
            mTouchDotInnerView.setImageResource(R.drawable.fire_window);
        } else if (directionType == 10) {
            mTouchDotInnerView.setImageResource(R.drawable.frontsight_window);
        } else if (directionType == 8) {
            mTouchDotInnerView.setImageResource(R.drawable.touchpad_mouse);
        }
        updateViewInWindow(mapInfo);

        currentDirection = directionType;
        keyCode = mapInfo.keyCode;
    }

    public void updateViewInWindow(KeyMappingInfo mapInfo) {
        RelativeLayout.LayoutParams wL =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Without a positive distance, 40 dp is used. The view stays wrap-content, so distance
        // shifts the view but does not size it. For example, distance 50 at x=300, y=200 gives
        // margins 250 and 150.
        int distance = mapInfo.distance > 0 ? mapInfo.distance : Utils.dip2px(mContext, 40);
        wL.leftMargin = (int) (mapInfo.x - distance);
        wL.topMargin = (int) (mapInfo.y - distance);
        setLayoutParams(wL);
        // Every reposition hides the delete button, whatever was set before.
        hideOtherView(true);
    }

    /**
     * Passing false makes the delete button visible, and passing true removes it from layout with
     * GONE.
     */
    public void hideOtherView(boolean hide) {
        findViewById(R.id.btn_delete).setVisibility(hide ? View.GONE :
                View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (preWidth == 0) {
            preWidth = width;
        }
    }
}
