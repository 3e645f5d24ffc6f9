/*
 * Shows one key mapping as a labelled dot on screen. updateView takes a KeyMappingInfo, places the
 * view by margins in its RelativeLayout parent and turns the key code and modifier into label text
 * through addShortcutKey. It then picks the dot image with setImgBgByKey. The order matters:
 * mMapInfo must be stored before setImgBgByKey reads its direction, and the label must be set
 * before its text is read back to choose the image.
 */
package com.melsavio.keymap;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.Utils;

public class ShowDotWindow extends RelativeLayout implements IShortcutKeyShowWindow {
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Keeps the first nonzero measured width, because a zero measurement leaves it at 0 and the
     * next onMeasure call fills it.
     */
    int preWidth = 0;

    private View mTouchDotInnerView;
    private TextView mTextView;
    private int mNavigationBarHeight;

    private String mKeyText;
    private KeyMappingInfo mMapInfo;
    private int keyCode;

    public ShowDotWindow(Context context) {
        this(context, null);
    }

    public ShowDotWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowDotWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.touchdot_show_window, this);

        mDisplayMetrics = mContext.getResources().getRealDisplayMetrics();
        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(17105163);

        mTouchDotInnerView = findViewById(R.id.touchdot_inner_view);

        mTextView = (TextView) findViewById(R.id.shortcut_key);
    }

    /**
     * Short labels of up to four characters get no background. Longer labels get the big
     * background when they contain the fixed marker text, and the standard text background
     * otherwise. For example, "A" has length 1, so its background is cleared.
     */
    public void addShortcutKey(String keyText, boolean bAngleView) {

        // When the label matches mKeyText, both the text and the background stay as they are.
        if (keyText.equals(mKeyText)) {
            return; // nothing change
        }
        mTextView.setText(keyText);
        if (keyText.length() <= 4) {
            mTextView.setBackground(null);
        } else if (keyText.contains("右摇杆")) {
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_bg_big);
        } else {
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_background);
        }
    }

    @Override
    public void setAlphaPreview(float transparencyProgress, boolean hideotherview) {
        setAlpha(transparencyProgress);
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    public void updateView(KeyMappingInfo info) {
        RelativeLayout.LayoutParams wL =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        mMapInfo = info;
        // radius is 30 dp as converted by Utils.dip2px. distance is the larger of info.distance
        // and radius, but smart-kill directions always use radius. With radius 60, info.distance
        // 40 gives 60 and info.distance 90 gives 90.
        int radius = Utils.dip2px(mContext, 30);
        int distance = info.distance > radius ? info.distance : radius;
        if (DirectionKMap.isKeySmartKill(info.direction)) {
            distance = radius;
        }
        // The horizontal offset uses distance but the vertical offset uses radius. For example,
        // x=500, y=300, distance 90 and radius 60 give left 410 and top 240.
        wL.leftMargin = (int) (info.x - distance);
        wL.topMargin = (int) (info.y - radius);

        setLayoutParams(wL);
        addShortcutKey(Utils.fakeKeyCode2KeyText(info.keyCode, info.keyCodeModifier), false);
        // The label is read back from the TextView, so if addShortcutKey returned early, the text
        // already shown decides the image.
        setImgBgByKey(mTextView.getText().toString());
        this.keyCode = info.keyCode;
    }

    /**
     * Precedence: a hand-key label wins, then direction value 20, then smart-kill directions, and
     * any other case gets the default dot image.
     */
    private void setImgBgByKey(String keyText) {
        if (KeyCodeSpecial.isHandKeyBySpace(keyText)) {
            mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key);
        } else {
            if (mMapInfo != null && mMapInfo.direction == 20) {
                mTouchDotInnerView.setBackgroundResource(R.drawable.sccancel);
            } else if (DirectionKMap.isKeySmartKill(mMapInfo.direction)) {
                mTouchDotInnerView.setBackgroundResource(R.drawable.sckey);
            } else
                mTouchDotInnerView.setBackgroundResource(R.drawable.touchdot);
        }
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
