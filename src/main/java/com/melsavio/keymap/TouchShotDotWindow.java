/*
 * Shows a round touch dot for shortcut type 9 or 10, places it on screen through layout margins,
 * and turns its position back into a KeyMappingInfo. setShotWindowType picks the image and a
 * default position on a posted pass and records the type at once. updateView centres the dot on a
 * saved point, and saveConfig reads the on-screen centre and current margins back out. fitInScreen
 * clamps margins so the inner image stays visible; it only edits the given params, and the parent
 * must be a SettingWindow.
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

import java.util.ArrayList;
import java.util.List;

public class TouchShotDotWindow extends RelativeLayout implements IShortcutKeyWindow {

    private Context mContext;

    private boolean mHasShowAllPrompt = false;
    boolean isProactiveClearFocus = false;

    private int mNavigationBarHeight;
    private ImageView mTouchDotInnerView;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Holds the type last passed to setShotWindowType; saveConfig writes it as direction and uses
     * it to choose keyCode.
     */
    private int currentDirection;

    int preWidth = 0;

    public TouchShotDotWindow(Context context) {
        this(context, null);
    }

    public TouchShotDotWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchShotDotWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.touch_shot_window, this);
        // fitInScreen uses these as the screen size, subtracting mNavigationBarHeight only when
        // the parent reports the bar shown.
        mDisplayMetrics = mContext.getResources().getRealDisplayMetrics();
        mNavigationBarHeight = mContext.getResources()
                .getDimensionPixelSize(17105163);

        setOnTouchListener(new KeyMapTouchEvent(context));

        mTouchDotInnerView = findViewById(R.id.touchdot_inner_view);
    }


    @Override
    public void clearFocusView() {

    }

    @Override
    public void setAlphaPreview(float alphaPreview, boolean hideOther) {
        this.setAlpha(alphaPreview);
        hideOtherView(hideOther);
    }

    public void setShotWindowType(final int type, final KeyMappingInfo info) {
        // Posted so the layout params and measured width are read on a later UI pass;
        // currentDirection is set before this runs.
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lp = (LayoutParams) TouchShotDotWindow.this.getLayoutParams();

                if (type == 9) {

                    mTouchDotInnerView.setImageResource(R.drawable.fire_window);

                    // With a 1920x1080 size from Utils, the dot's top-left lands at left 1440, top
                    // 810.
                    lp.topMargin = Utils.getHeight() * 3 / 4;
                    lp.leftMargin = Utils.getWidth() * 3 / 4;

                } else if (type == 10) {

                    mTouchDotInnerView.setImageResource(R.drawable.frontsight_window);

                    // Centres using the measured width on both axes: width 1920, height 1080 and
                    // measured width 160 give left 880, top 460.
                    lp.topMargin = Utils.getHeight() / 2 - TouchShotDotWindow.this.getMeasuredWidth() / 2;
                    lp.leftMargin = Utils.getWidth() / 2 - TouchShotDotWindow.this.getMeasuredWidth() / 2;

                }
                // Given info, updateView overwrites the default margins and applies them;
                // otherwise the defaults are applied.
                if (info != null) {
                    updateView(info);
                } else {
                    setLayoutParams(lp);
                }
            }
        });

        currentDirection = type;


    }

    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        List<KeyMappingInfo> list = new ArrayList<>(1);

        KeyMappingInfo info = KeyMappingInfo.obtain();
        int[] leftAndTop = new int[2];
        this.getLocationOnScreen(leftAndTop);
        // The saved point is the dot's centre: screen location (100,200) and width 80 give x 140,
        // y 240, distance 40.
        int radius = this.getWidth() / 2;
        info.x = leftAndTop[0] + radius;
        info.y = leftAndTop[1] + radius;
        int[] key = Utils.keyText2Key("");
        info.keyCodeModifier = key[1];
        info.distance = radius;
        info.direction = currentDirection;

        // Any other type keeps whatever keyCode KeyMappingInfo.obtain() supplied.
        if (currentDirection == 9) {
            info.keyCode = 309;
        } else if (currentDirection == 10) {
            info.keyCode = 310;

        }

        list.add(info);

        // Margins and size are copied out in the order left, top, right, bottom, width, height.
        LayoutParams lp = (LayoutParams) this.getLayoutParams();

        // outPos must hold at least six entries.
        outPos[0] = lp.leftMargin;
        outPos[1] = lp.topMargin;
        outPos[2] = lp.rightMargin;
        outPos[3] = lp.bottomMargin;

        outPos[4] = lp.width;
        outPos[5] = lp.height;
        return list;
    }

    public void updateView(KeyMappingInfo info) {

        LayoutParams lp = (LayoutParams) this.getLayoutParams();

        // Reverses saveConfig, falling back to 40dp when distance is missing: x 140, y 240,
        // distance 40 give margins 100 and 200.
        int distance = info.distance <= 0 ? Utils.dip2px(mContext, 40.0F) : info.distance;

        lp.leftMargin = (int) (info.x - distance);
        lp.topMargin = (int) (info.y - distance);

        this.setLayoutParams(lp);
    }

    public void hideOtherView(boolean hideOther) {
        findViewById(R.id.btn_delete).setVisibility(hideOther ? View.GONE : View.VISIBLE);
    }

    public void fitInScreen(LayoutParams lp) {

        // Throws ClassCastException unless the parent is a SettingWindow.
        boolean isNavigationBarShow = ((SettingWindow) getParent()).mIsNavigationBarShown;

        final int screenWidth = mDisplayMetrics.widthPixels;
        final int screenHeight = mDisplayMetrics.heightPixels -
                (isNavigationBarShow ? mNavigationBarHeight : 0);

        int[] innerLocs = new int[2];
        this.mTouchDotInnerView.getLocationOnScreen(innerLocs);

        int[] windowLocs = new int[2];
        getLocationOnScreen(windowLocs);

        // Lowest allowed left margin, the negative offset of the inner image within this view: an
        // image 30 px in gives -30, so its left edge can reach the screen edge.
        int fitH = windowLocs[0] - innerLocs[0];
        if (lp.leftMargin < fitH) {
            lp.leftMargin = fitH;
            lp.rightMargin = 0;
        } else if (lp.leftMargin > screenWidth - getWidth()) {
            int diff = lp.leftMargin - (screenWidth - getWidth());
            lp.rightMargin = -diff;

            fitH = screenWidth - (innerLocs[0] - windowLocs[0] + mTouchDotInnerView.getWidth());
            if (lp.leftMargin > fitH) {
                diff = lp.leftMargin - fitH;
                lp.leftMargin = fitH;
                lp.rightMargin -= diff;
            }
        }
        // Same clamping vertically, against a height that excludes the navigation bar when it is
        // shown.
        int fitV = windowLocs[1] - innerLocs[1];
        if (lp.topMargin < fitV) {
            lp.topMargin = fitV;
            lp.bottomMargin = 0;
        } else if (lp.topMargin > screenHeight - getHeight()) {
            int diff = lp.topMargin - (screenHeight - getHeight());
            lp.bottomMargin = -diff;

            fitV = screenHeight - (innerLocs[1] - windowLocs[1] + mTouchDotInnerView.getHeight());
            if (lp.topMargin > fitV) {
                diff = lp.topMargin - fitV;
                lp.topMargin = fitV;
                lp.bottomMargin -= diff;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Keeps the first non-zero measured width; a zero measure leaves it open to the next pass.
        if (preWidth == 0) {
            preWidth = width;
        }
    }
}
