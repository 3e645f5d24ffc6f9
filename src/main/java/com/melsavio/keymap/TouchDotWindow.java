/*
 * Provides a touch-dot view hosted in a SettingWindow, tied to one shortcut key that is registered
 * through PreferenceUtils. Each new dot takes the next slot in a grid shared by all instances
 * through the static xPos and mCount, and it claims the next free letter after mDefaultKey.
 * addShortcutKey registers a new key before releasing the old one. updateView restores a dot from
 * a KeyMappingInfo, and saveConfig turns the dot back into one, centred on the inner view, and
 * also returns the dot's margins. Focus on the inner view runs processClick, and the prompt
 * methods only act during the first run (SettingWindow.mIsFirst).
 */
package com.melsavio.keymap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchDotWindow extends RelativeLayout implements IShortcutKeyWindow {
    /**
     * Shared by every instance: the four column x positions are computed once from the first dot's
     * display width, and mCount counts the dots created so far, which picks each new dot's column
     * and row.
     */
    public static int[] xPos = null;
    public static int mCount = 0;
    /**
     * The letter key code assigned most recently; initDefaultKey begins its scan at the code after
     * this one.
     */
    private static int mDefaultKey = KeyEvent.KEYCODE_I;
    protected Context mContext;
    protected RelativeLayout.LayoutParams params;
    protected View mTouchDotInnerView;
    protected TextView mTextView;
    protected View mDelete;
    protected String mKeyText;

    protected DisplayMetrics mDisplayMetrics;

    private boolean mHasShowAllPrompt = false;
    protected Toast mToast;
    /**
     * Set when focus is cleared right after a key is assigned, so that clearFocusView keeps the
     * prompt; processClick sets it back to false.
     */
    boolean isProactiveClearFocus = false;
    protected int mNavigationBarHeight;
    /**
     * Holds the first width that onMeasure reports.
     */
    int preWidth = 0;


    public TouchDotWindow(Context context) {
        this(context, null);
    }

    public TouchDotWindow(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchDotWindow(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.touchdot_window, this);
        mDisplayMetrics = mContext.getResources().getRealDisplayMetrics();
        // framework navigation bar height dimension
        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(
                17105163);
        mTouchDotInnerView = findViewById(R.id.touchdot_inner_view);
        mTextView = (TextView) findViewById(R.id.shortcut_key);
        mDelete = findViewById(R.id.btn_delete);
        params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the dot vertically in the area above the navigation bar, then raises it 50 px;
        // for example, height 1920 with a 144 px bar gives 1776 / 2 - 50 = 838.
        params.topMargin = (mDisplayMetrics.heightPixels - mNavigationBarHeight) / 2 - 50;
        final int midX = mDisplayMetrics.widthPixels / 2;
        if (xPos == null) {
            // Four columns 150 px apart, starting at the screen middle; a width of 1080 gives 540,
            // 690, 840 and 990.
            xPos = new int[]{midX, midX + 150, midX + 300, midX + 450};
        }
        // From the fifth dot on, the column wraps with mCount % 4 and the dot drops 75dp for each
        // full row of four; mCount 5 gives column 1, one row down.
        if (mCount >= 4) {
            params.leftMargin = xPos[mCount % 4];
            params.topMargin += Utils.dip2px(mContext, 75) * Math.floor(mCount / 4.0);
        } else {
            params.leftMargin = xPos[mCount];
        }
        // Incremented after placement so that the next dot takes the following slot.
        mCount++;

        setOnTouchListener(new KeyMapTouchEvent(context));
        setLayoutParams(params);

        mTextView.setBackground(null);

        initDefaultKey();

        // Gaining focus, for example from a touch, makes this dot the focused one.
        mTouchDotInnerView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    processClick();
                }
            }
        });
    }

    /**
     * Sets the scan back so that the next dot starts from J.
     */
    public static void resetDefaultKeyCode() {
        mDefaultKey = KeyEvent.KEYCODE_I;
    }

    /**
     * Records mKeyText only when PreferenceUtils accepts the key; addShortcutKey reports a false
     * result with the shortcut_existed toast.
     */
    private boolean addDefaultKey(String keyText) {
        boolean isAdded = PreferenceUtils.addShortcutKey(keyText);
        if (isAdded) {
            mKeyText = keyText;
        }
        return isAdded;
    }

    protected void initDefaultKey() {
        int defaultCode = mDefaultKey;
        while (true) {
            if (++defaultCode > KeyEvent.KEYCODE_Z) {
                defaultCode = KeyEvent.KEYCODE_A;
            }

            if (defaultCode == mDefaultKey) {
                mTextView.setText("");
                break;
            }
            // keyCodeToString yields a name such as "KEYCODE_K", and stripping the prefix leaves
            // "K".
            String keyName = KeyEvent.keyCodeToString(defaultCode).replace("KEYCODE_", "");

            if (addDefaultKey(keyName)) {
                mDefaultKey = defaultCode;
                mTextView.setText(keyName);
                break;
            }
        }
    }

    public int addShortcutKey(String keyText) {
        return addShortcutKey(keyText, true);
    }

    /**
     * Returns 1 when the key is empty or equals the current one, 2 when registration is refused,
     * and 3 when the key is assigned.
     */
    private int addShortcutKey(String keyText, boolean showToast) {
        if (TextUtils.isEmpty(keyText) || keyText.equals(mKeyText)) {
            return 1;
        }

        if (!addDefaultKey(keyText)) {
            if (showToast) {
                // Cancels the previous toast so that repeated refusals replace it instead of
                // queueing.
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(mContext, R.string.shortcut_existed,
                        Toast.LENGTH_SHORT);
                mToast.show();
            }
            return 2;
        }

        // The label still shows the old key at this point, so its registration must be released
        // before setText overwrites it.
        removeShortcutKey();
        mTextView.setText(keyText);
        setTextBg(keyText);
        setImgBgByKey(keyText);
        updatePrompt();
        // A later clearFocusView caused by this assignment will then leave the prompt visible.
        isProactiveClearFocus = true;
        ((SettingWindow) getParent()).setFocusView(null);

        return 3;
    }

    protected void setTextBg(String keyText) {
        // Labels of up to four characters have no background; longer ones get the text background.
        if (keyText.length() <= 4) {
            mTextView.setBackground(null);
        } else {
            mTextView.setBackgroundResource(R.drawable.touch_dot_text_background);
        }
    }

    public TextView getExistByKey(String keyTxt) {

        // Matches the label against the full key text or against the first element that
        // Utils.getSplitKeyShowTxt returns for it.
        if (mTextView.getText().toString().equals(keyTxt) || mTextView.getText().toString().equals(Utils.getSplitKeyShowTxt(keyTxt)[0])) {
            return mTextView;
        }
        return null;
    }

    /**
     * Releases the key shown in the label rather than mKeyText; an empty label means nothing is
     * released.
     */
    public void removeShortcutKey() {
        String existKey = mTextView.getText().toString();
        if (!TextUtils.isEmpty(existKey)) {
            PreferenceUtils.removeShortcutKey(existKey);
        }
    }

    /**
     * 根据设置key的值设置背景图
     *
     * @param keyText
     */
    protected void setImgBgByKey(String keyText) {
        // Keys that KeyCodeSpecial.isHandKeyBySpace accepts get the hand icon, and all other keys
        // get the plain dot.
        if (KeyCodeSpecial.isHandKeyBySpace(keyText)) {
            mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key);
        } else {
            mTouchDotInnerView.setBackgroundResource(R.drawable.touchdot);
        }
    }

    /**
     * The focused counterpart of setImgBgByKey, using the same test.
     */
    protected void setImgBgFocusByKey(String keyText) {
        if (KeyCodeSpecial.isHandKeyBySpace(keyText)) {
            mTouchDotInnerView.setBackgroundResource(R.drawable.ic_hand_key_focus);
        } else {
            mTouchDotInnerView.setBackgroundResource(R.drawable.touchdot_focus);
        }
    }

    @Override
    public void clearFocusView() {
        mTouchDotInnerView.clearFocus();
        setImgBgByKey(mTextView.getText().toString());
        mTextView.setTextColor(Color.WHITE);
        // The prompt is hidden only when focus is lost without a key having just been assigned.
        if (!isProactiveClearFocus) {
            hidePrompt(false);
        }
    }

    @Override
    public void setAlphaPreview(float alpha, boolean hideOther) {
        setAlpha(alpha);
        hideOtherView(hideOther);
    }

    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        // With no key, returns null and leaves outPos untouched.
        if (TextUtils.isEmpty(mKeyText)) {
            return null;
        }

        List<KeyMappingInfo> list = new ArrayList<KeyMappingInfo>(1);
        KeyMappingInfo info = KeyMappingInfo.obtain();

        int[] location = new int[2];
        mTouchDotInnerView.getLocationOnScreen(location);
        int w = mTouchDotInnerView.getWidth() / 2;
        int h = mTouchDotInnerView.getHeight() / 2;
        // Stores the dot's centre in screen coordinates, with half the dot's width as the distance,
        // whatever the label or the prompt add to the window. For example, a dot at (100,200) of
        // size 60x60 gives x=130, y=230 and distance 30.
        info.x = location[0] + w;
        info.y = location[1] + h;
        // keyText2Key yields the key code in slot 0 and the modifier in slot 1.
        int[] codeComb = Utils.keyText2Key(mKeyText);
        info.keyCode = codeComb[0];
        info.keyCodeModifier = codeComb[1];
        info.distance = w;
        list.add(info);

        // outPos needs at least six slots: left, top, right and bottom margins, then width and
        // height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        outPos[0] = params.leftMargin;
        outPos[1] = params.topMargin;
        outPos[2] = params.rightMargin;
        outPos[3] = params.bottomMargin;
        outPos[4] = params.width;
        outPos[5] = params.height;

        return list;
    }

    public void processClick() {
        mTouchDotInnerView.requestFocusFromTouch();
        ((SettingWindow) getParent()).setFocusView(this);
        mTextView.setTextColor(Color.WHITE);
        isProactiveClearFocus = false;
        setImgBgFocusByKey(mTextView.getText().toString());
    }

    public void updateView(KeyMappingInfo info, List<Integer> listHelps) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        PLog.w("更新位置updateView" + info.toString());
        // d is a 30dp minimum radius, and smaller distances are raised to it. At density 3, d is
        // 90, so a distance of 60 places leftMargin at x - 90. topMargin always uses d.
        int d = Utils.dip2px(mContext, 30);
        int realDistance = info.distance > d ? info.distance : d;//最小d
        // smart-kill keys always use the minimum distance
        if (DirectionKMap.isKeySmartKill(info.direction)) {
            realDistance = d;
        }

        params.leftMargin = (int) (info.x - realDistance);
        params.topMargin = (int) (info.y - d);

        setLayoutParams(params);
        // Passes false so that restoring shows no toast; if the key equals the current one, the
        // call returns early and changes nothing.
        addShortcutKey(Utils.fakeKeyCode2KeyText(info.keyCode, info.keyCodeModifier), false);
        // Refreshes the icon here because addShortcutKey skips this step when it returns early.
        setImgBgByKey(mTextView.getText().toString());
        ((SettingWindow) getParent()).setFocusView(null);
    }

    public void showPrompt() {
        // Prompts appear only during the first run.
        if (!SettingWindow.mIsFirst) return;
        findViewById(R.id.prompt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.prompt)).setText(R.string.touchdot_prompt_str1);
    }

    public void hidePrompt(boolean markShowed) {
        if (!SettingWindow.mIsFirst) return;
        // hasPromptTouchDot is set only when asked for and after updatePrompt has shown the second
        // prompt.
        if (markShowed && mHasShowAllPrompt) {
            SettingWindow.hasPromptTouchDot = true;
        }
        findViewById(R.id.prompt).setVisibility(View.GONE);
    }

    public void scheduleDismissPrompt() {
        // The Handler binds to the calling thread's looper; after 3 s it hides the prompt and
        // marks it as shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hidePrompt(true);
            }
        }, 3000);
    }

    public void updatePrompt() {
        // Switches to the second prompt only while the first one is visible.
        if (findViewById(R.id.prompt).getVisibility() == View.VISIBLE) {
            mHasShowAllPrompt = true;
            ((TextView) findViewById(R.id.prompt)).setText(R.string.touchdot_prompt_str2);
        }
    }

    public void processTouchUp() {
        hidePrompt(true);
        ((SettingWindow) getParent()).setFocusView(null);
    }

    public void hideOtherView(boolean hide) {
        int vs = (hide ? View.GONE : View.VISIBLE);
        mDelete.setVisibility(vs);
    }

    /**
     * Clamps the margins so that the inner dot, rather than the whole window, stays on screen,
     * letting the label overflow the edges. For example, with screen width 1080, window width 200,
     * and a 100 px dot at offset 50, leftMargin 1000 gives rightMargin -120, then leftMargin 930
     * and rightMargin -190.
     */
    public void fitInScreen(LayoutParams params) {
        boolean navBarShown = ((SettingWindow) getParent()).mIsNavigationBarShown;
        int screenW = Utils.getWidth();
        // Keeps clear of the navigation bar when it is shown, and otherwise leaves a 10dp margin.
        int screenH = navBarShown ? Utils.getHeight() - mNavigationBarHeight : Utils.getHeight() - Utils.dip2px(mContext, 10);
        int[] location = new int[2];
        mTouchDotInnerView.getLocationOnScreen(location);
        int[] loc2 = new int[2];
        getLocationOnScreen(loc2);
        // The negative offset of the dot inside the window, so the window may move left until the
        // dot touches the edge.
        int leftTar = loc2[0] - location[0];
        int topTar = loc2[1] - location[1];
        int off;
        if (params.leftMargin < leftTar) {
            params.leftMargin = leftTar;
            params.rightMargin = 0;
        } else if (params.leftMargin > screenW - getWidth()) {
            off = params.leftMargin - (screenW - getWidth());
            params.rightMargin = -off;
            leftTar = screenW - (location[0] - loc2[0] + mTouchDotInnerView.getWidth());
            if (params.leftMargin > leftTar) {
                off = params.leftMargin - leftTar;
                params.leftMargin = leftTar;
                params.rightMargin -= off;
            }
        }
        // The vertical clamp follows the same steps as the horizontal one.
        if (params.topMargin < topTar) {
            params.topMargin = topTar;
            params.bottomMargin = 0;
        } else if (params.topMargin > screenH - getHeight()) {
            off = params.topMargin - (screenH - getHeight());
            params.bottomMargin = -off;
            topTar = screenH - (location[1] - loc2[1] + mTouchDotInnerView.getHeight());
            if (params.topMargin > topTar) {
                off = params.topMargin - topTar;
                params.topMargin = topTar;
                params.bottomMargin -= off;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int curW = getMeasuredWidth();
        // Only the first measured width is kept; later measurements leave preWidth unchanged.
        if (preWidth == 0) {
            preWidth = curW;
        }
    }
}
