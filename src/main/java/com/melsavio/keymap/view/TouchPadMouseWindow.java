/*
 * A resizable circular touchpad overlay that converts between its on-screen box and a
 * KeyMappingInfo. The constructor inflates the layout at the default dp size and wires three
 * things: the drag listener, the stretch handle and the delete button, which hands the window to a
 * RemoveSelfListener. updateView turns a mapping's centre and radius into margins and size, and
 * saveConfig turns the laid-out view back into a centre and radius. Dragging the handle resizes
 * through updateTouchPadSize, which clamps the width and then keeps the circle on screen with
 * fitInScreen. updateTouchPadTextPos then re-centres the handle and delete button on the circle's
 * edge.
 */
package com.melsavio.keymap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.keymap.IShortcutKeyWindow;
import com.melsavio.keymap.KeyMapTouchEvent;
import com.melsavio.keymap.R;
import com.melsavio.keymap.SettingWindow;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchPadMouseWindow extends RelativeLayout implements IShortcutKeyWindow {

    /**
     * Set by updateView and read by saveConfig, so saving before any updateView has nothing to
     * copy.
     */
    private KeyMappingInfo mKeyMapInfo;

    @Override
    public void clearFocusView() {

    }

    @Override
    public void setAlphaPreview(float alpha, boolean isDrag) {
        setAlpha(alpha);
    }

    public interface RemoveSelfListener {
        void removeSelf(TouchPadMouseWindow window);
    }

    public RemoveSelfListener removeSelfListener;
    private Context mContext;
    private View mStrechView;
    private WindowManager mWindowManager;
    protected int mDefWidth;
    protected int mDefHeight;
    /**
     * Default size and the padding between the window edge and the circle, all in dp and converted
     * with Utils.dip2px.
     */
    protected int DEF_WIDTH_DP = 200; // DP
    protected int DEF_HEIGHT_DP = 225; // DP
    protected int OFFSET_DP = 25; // DP
    /**
     * Ensures updateTouchPadTextPos runs only on the first layout, once the child sizes are known.
     */
    private boolean mIsFirst = true;
    protected DisplayMetrics mDisplayMetrics;
    protected int mNavigationBarHeight;//虚拟导航栏的高度
    protected View mTouchPadInnerView;
    protected View mDelBtn;
    protected RelativeLayout.LayoutParams params;
    private View mCircleView;
    protected TextView mPrompt;

    public TouchPadMouseWindow(Context context) {
        this(context, null);
    }

    public TouchPadMouseWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPadMouseWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        mDefWidth = Utils.dip2px(mContext, DEF_WIDTH_DP);
        mDefHeight = Utils.dip2px(mContext, DEF_HEIGHT_DP);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.touchpad_mouse_window, this);

        mDisplayMetrics = context.getResources().getRealDisplayMetrics();

        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(17105163);
        params = new LayoutParams(mDefWidth, mDefHeight);
        params.topMargin = (mDisplayMetrics.heightPixels - mNavigationBarHeight - mDefHeight) / 2;
        // Base placement: vertically centred above the bar, with its right edge at the screen's
        // horizontal centre.
        params.leftMargin = mDisplayMetrics.widthPixels / 2 - mDefWidth;
        setLayoutParams(params);

        KeyMapTouchEvent keyMapTouchEvent = new KeyMapTouchEvent(context);
        setOnTouchListener(keyMapTouchEvent);
        mStrechView = findViewById(R.id.btn_stretch);
        findViewById(R.id.btn_stretch).setOnTouchListener(new StretchWindowOnTouchEvent());
        mTouchPadInnerView = findViewById(R.id.touchpad_inner_view);
        mDelBtn = findViewById(R.id.btn_delete);
        mDelBtn.setVisibility(GONE);
        mCircleView = findViewById(R.id.circle_view);
        mPrompt = findViewById(R.id.prompt);

        mDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeSelfListener != null) {
                    // Without a listener, tapping delete does nothing.
                    removeSelfListener.removeSelf(TouchPadMouseWindow.this);
                }
            }
        });
    }

    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        int screenPos[] = new int[2];
        getLocationOnScreen(screenPos);
        List<KeyMappingInfo> result = new ArrayList<>();
        KeyMappingInfo info = KeyMappingInfo.obtain();
        // Both centre coordinates add half the width. For example, a view at (800, 300) that is
        // 400 px wide saves centre (1000, 500) and, with 50 px padding, distance 150.
        info.x = screenPos[0] + getWidth() / 2;
        info.y = screenPos[1] + getWidth() / 2;
        info.distance = (getWidth() - Utils.dip2px(mContext, OFFSET_DP) * 2) / 2;
        info.direction = mKeyMapInfo.direction;
        info.keyCode = mKeyMapInfo.keyCode;
        result.add(info);
        return result;
    }

    public void updateView(KeyMappingInfo item) {
        mKeyMapInfo = item;

        RelativeLayout.LayoutParams cLayoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int padding = Utils.dip2px(mContext, OFFSET_DP);
        // A distance of zero or less falls back to the default radius. For example, 400 px default
        // width and 50 px padding give r = 150. A centre of (1000, 500) then gives margins 800 and
        // 300, width 400 and height 450, which saveConfig turns back into the same centre.
        int r = item.distance <= 0 ? mDefWidth / 2 - padding : item.distance;
        cLayoutParams.leftMargin = (int) (item.x - r - padding);
        cLayoutParams.topMargin = (int) (item.y - r - padding);
        cLayoutParams.width = (r + padding) * 2;
        // Height exceeds width by one padding, giving room below the square holding the circle.
        cLayoutParams.height = cLayoutParams.width + padding;

        int maxH = Utils.getHeight() - mNavigationBarHeight;
        if ((cLayoutParams.topMargin + cLayoutParams.height) > maxH) {
            // When the box would pass the bottom limit, a negative bottom margin equal to the
            // overflow lets the layout keep its full height instead of squeezing it.
            cLayoutParams.bottomMargin = maxH - (cLayoutParams.topMargin + cLayoutParams.height);
        }
        if (cLayoutParams.leftMargin + cLayoutParams.width > Utils.getWidth()){
            cLayoutParams.rightMargin = Utils.getWidth() - (cLayoutParams.leftMargin + cLayoutParams.width);
        }
        PLog.w("智能施法更新--" + item.distance + "=x=" + item.x + "=y=" + item.y);
        this.setLayoutParams(cLayoutParams);
    }

    private boolean updateTouchPadSize(int dx, int dy) {
        // The larger axis wins. Dragging right or up grows the pad and dragging left or down
        // shrinks it, because dy is negated.
        int offset = Math.abs(dx) >= Math.abs(dy) ? dx : -dy;
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

        int w = mParams.width + offset;
        // Width must stay between one and two default widths. A rejected step leaves the params
        // untouched and returns false, so the caller skips the handle update.
        if ((w <= mDefWidth * 2) && (w >= mDefWidth)) {
            mParams.topMargin -= (offset / 2);
            // Shifting by half the offset keeps the centre fixed. For example, a 30 px growth
            // moves top and left by 15. An odd offset loses half a pixel to integer division.
            mParams.leftMargin -= (offset / 2);

            mParams.width += offset;
            mParams.height += offset;

            fitInScreen(mParams);
            this.setLayoutParams(mParams);
            return true;
        }
        return false;
    }

    public void fitInScreen(LayoutParams mParams) {
        // The parent must be a SettingWindow; any other parent fails this cast.
        boolean isShowNavigationBar = ((SettingWindow) getParent()).mIsNavigationBarShown;
        int maxWidth = Utils.getWidth();
        int maxHeight = Utils.getHeight() - (isShowNavigationBar ? mNavigationBarHeight : Utils.dip2px(mContext, 0));
        LayoutParams innerViewParams = (LayoutParams) (mTouchPadInnerView.getLayoutParams());
        LayoutParams circleViewParams = (LayoutParams) (mCircleView.getLayoutParams());
        if ((mParams.leftMargin + innerViewParams.leftMargin + circleViewParams.leftMargin) < 0) {
            // The visible circle's left edge is the window margin plus the inner view's and the
            // circle's margins. If it is off-screen, the window is pulled right until that edge
            // sits at 0.
            mParams.leftMargin = -(innerViewParams.leftMargin + circleViewParams.leftMargin);
            mParams.rightMargin = 0;
        } else if ((mParams.leftMargin + mParams.width) > maxWidth) {
            int offset = mParams.leftMargin + mParams.width - maxWidth;
            // A negative right margin of the overflow lets the window extend past the edge without
            // being resized.
            mParams.rightMargin = -offset;

            int minWidth = mParams.width - (innerViewParams.leftMargin + innerViewParams.rightMargin + circleViewParams.leftMargin + circleViewParams.rightMargin);
            // If the circle itself still crosses the right edge, both margins move left by that
            // amount. The vertical checks below follow the same steps with top and bottom.
            if (mParams.leftMargin + innerViewParams.leftMargin + circleViewParams.leftMargin + minWidth > maxWidth) {
                offset = mParams.leftMargin + innerViewParams.leftMargin + circleViewParams.leftMargin + minWidth - maxWidth;
                mParams.leftMargin -= offset;
                mParams.rightMargin -= offset;
            }
        }

        if ((mParams.topMargin + innerViewParams.topMargin + circleViewParams.topMargin) < 0) {
            mParams.topMargin = -(innerViewParams.topMargin + circleViewParams.topMargin);
            mParams.bottomMargin = 0;
        } else if (mParams.topMargin + mParams.height > maxHeight) {
            int offset = mParams.topMargin + mParams.height - maxHeight;
            mParams.bottomMargin = -offset;

            int minHeight = mParams.height - (innerViewParams.topMargin + innerViewParams.bottomMargin + circleViewParams.topMargin + circleViewParams.bottomMargin);
            if (mParams.topMargin + innerViewParams.topMargin + circleViewParams.topMargin + minHeight > maxHeight) {
                offset = mParams.topMargin + innerViewParams.topMargin + circleViewParams.topMargin + minHeight - maxHeight;
                mParams.topMargin -= offset;
                mParams.bottomMargin -= offset;
            }
        }
    }

    private void updateTouchPadTextPos() {
        View stretchBtn = findViewById(R.id.btn_stretch);
        int radius = mCircleView.getHeight() / 2;
        // The offset along each axis of the circle's 45-degree point from its centre.
        int y = (int) (radius / Math.sqrt(2));
        // 圆周上45度方向的点到外框边的距离,再减去按钮宽度的一半
        int margin = radius - y - stretchBtn.getWidth()/2;
        PLog.v("更新拖拽=" + margin + radius + y);

        RelativeLayout.LayoutParams strechLP = (RelativeLayout.LayoutParams) stretchBtn.getLayoutParams();
        // The stretch handle goes at the top-right point and the delete button at the bottom-right
        // point, both the same distance in.
        strechLP.rightMargin = margin;
        strechLP.topMargin = margin;
        stretchBtn.setLayoutParams(strechLP);

        RelativeLayout.LayoutParams delLP = (RelativeLayout.LayoutParams) mDelBtn.getLayoutParams();
        delLP.rightMargin = margin;
        delLP.bottomMargin = margin;
        mDelBtn.setLayoutParams(delLP);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIsFirst) {
            updateTouchPadTextPos();
            mIsFirst = false;
        }
    }

    public void setRemoveSelfListener(RemoveSelfListener l) {
        this.removeSelfListener = l;
    }

    class StretchWindowOnTouchEvent implements OnTouchListener {
        private float preX, preY, curX, curY;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //记录手指按下时的位置
                    preX = ev.getRawX();
                    preY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    curX = ev.getRawX();
                    curY = ev.getRawY();

                    //如果触控板大小变化了
                    if (updateTouchPadSize((int) (curX - preX), (int) (curY - preY))) {
                        //更新拖拽及删除按键位置
                        // Posted, so it runs after the new size is laid out and reads it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updateTouchPadTextPos();
                            }
                        });
                    }

                    // The reference point advances even after a rejected resize, so the rejected
                    // movement is dropped rather than added to the next step.
                    preX = curX;
                    preY = curY;
                    break;
            }
            // Every event is consumed so the handle drag never reaches the window's own drag
            // listener.
            return true;
        }
    }
}
