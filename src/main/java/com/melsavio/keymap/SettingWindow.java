/*
 * Full-screen overlay editor where the user places, keys and saves on-screen mapping windows for
 * the package taken from KeyMapService. Every window it creates is tracked in mAddedViews. The
 * window last passed to setFocusView receives key presses through dispatchKeyEvent, which filters
 * them by gameMode and the open tab and hands over a key or a gamepad chord. A popup with paged
 * action lists, an alpha slider, two range bars and reset or stop buttons drives the window
 * factories, previews and resets. addDefaultWindow fills the editor from stored mappings or a
 * default layout. saveConfig collects each window's KeyMappingInfo and persists it with the stick
 * ranges, the preview alpha and, in mode 0, the tab.
 */
package com.melsavio.keymap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.KeyMappingInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.widget.ViewPager;
import com.melsavio.keymap.adapter.CommonAdapter;
import com.melsavio.keymap.adapter.QuickPageAdapter;
import com.melsavio.keymap.adapter.ViewHolder;
import com.melsavio.keymap.bean.KeyMapActionBean;
import com.melsavio.keymap.util.DataManager;
import com.melsavio.keymap.util.DataUtil;
import com.melsavio.keymap.util.DirectionKMap;
import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;
import com.melsavio.keymap.view.TouchDotHandkeyWdow;
import com.melsavio.keymap.view.TouchDotSkillWindow;
import com.melsavio.keymap.view.TouchPadHandCrossWdow;
import com.melsavio.keymap.view.TouchPadHandWinL;
import com.melsavio.keymap.view.TouchPadHandWinR;
import com.melsavio.keymap.view.TouchPadMouseWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rangebar.RangeBar;

/**
 * The mapping being edited lives in the child windows themselves; saveConfig asks each tracked
 * window for its KeyMappingInfo list when persisting.
 */
public class SettingWindow extends RelativeLayout implements TouchPadMouseWindow.RemoveSelfListener {

    /**
     * RGB channels of white and of colorCyan, cached by initColor for getWhiteToGreen, which
     * blends between them while the pager scrolls.
     */
    private int mWhiteColor;
    private int mWhiteRed;
    private int mWhiteGreen;
    private int mWhiteBlue;
    private int mGreenColor;
    private int mGreenRed;
    private int mGreenGreen;
    private int mGreenBlue;

    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Every shortcut window the editor knows about, in insertion order; saveConfig, the previews
     * and the show and hide passes walk it. setFocusView(null) adds a null entry once, so each
     * loop over it has to skip null.
     */
    private ArrayList<IShortcutKeyWindow> mAddedViews = new ArrayList<IShortcutKeyWindow>();
    /**
     * Window that the next key or gamepad chord is assigned to; while it is null, dispatchKeyEvent
     * only consumes keys.
     */
    private View mFocusView = null;
    /**
     * Action rows for the keyboard and gamepad pages of the popup, filled by initActionData
     * according to gameMode.
     */
    private List<KeyMapActionBean> mDatasKey = new ArrayList<>();
    private List<KeyMapActionBean> mDatasJoystick = new ArrayList<>();
    private View popupView;
    private int popWidth, popHeight;
    /**
     * Vertical gap in pixels between the floating window and the popup placed below it.
     */
    private int popOffSet = 30;
    /**
     * Preview alpha percentage from the seek bar, 0 to 100, saved per package in saveConfig.
     */
    private int mProgress;
    private String mAttachedPkg;
    private SeekBar seekBar;
    private RangeBar barLeft, barRight;
    /**
     * Four stick range values: left bar low and high, then right bar low and high.
     * setActionAdapter replaces this empty array with the stored ranges, and saveConfig depends on
     * that array having at least four slots.
     */
    private String[] mJoystickRanges = new String[]{};
    private RelativeLayout mRootView;
    /**
     * Event time of the last right-stick deflection, or 0 once both axes are back inside the
     * threshold.
     */
    private long mRockPressTime = 0;
    /**
     * Per-package mode read in the constructor: 1 rejects gamepad buttons, 2 rejects every other
     * key, and 0 accepts both and decides by currentTabPos.
     */
    private int gameMode;
    /**
     * 0 for the keyboard page and 1 for the gamepad page; updated here by onPageSelected and saved
     * only in mode 0.
     */
    public int currentTabPos = 0;
    private TouchPadWindow touchPadWindow;
    private Handler mHandler;
    /**
     * Static, so it is shared by all instances. It is true when addDefaultWindow found no stored
     * mapping and built the default layout, and that turns on the first-use prompts in
     * setFocusView.
     */
    public static boolean mIsFirst;
    /**
     * Package-private static, reset to false for a default layout; while it is false, focusing a
     * touch dot with checkClick shows that dot's prompt.
     */
    static boolean hasPromptTouchDot;
    /**
     * Per instance, so the touch pad prompt shows at most once for each SettingWindow.
     */
    private boolean hasPromptTouchPad;

    /**
     * Set by every edit path here: slider release, range bar moves, action clicks and dialog
     * confirmation.
     */
    public static boolean isHaveEdit = false;
    /**
     * Fire and sight windows are single instances. The add methods reuse them while the field is
     * set, and their delete buttons null the field so the next add builds a new window.
     */
    private TouchShotDotWindow fireWindow;
    private TouchShotDotWindow sightWindow;
    /**
     * At most one of each hand pad window exists. Each is created only while its field is null,
     * and the field is cleared again in removeSelf or resetKeyMap.
     */
    private TouchPadHandWinL handWinL;
    private TouchPadHandWinR handWinR;
    private TouchPadHandCrossWdow handCross;

    /**
     * Key-down events of the combination being recorded; the first ACTION_UP consumes the list and
     * clears it.
     */
    List<KeyEvent> mKeyList = new ArrayList<>();
    /**
     * True while the Z or RZ axis is past 0.5 in either direction, as tracked by
     * onGenericMotionEvent.
     */
    private boolean isPressRightRocker;
    /**
     * Height passed to the last showPopWindow call, reused by updatePopWindow; it stays 0 until
     * the popup has been shown.
     */
    private int floatWindowHeight;

    /**
     * Read once in the constructor. It selects low-profile mode when a navigation bar is shown,
     * and otherwise immersive mode with the navigation bar hidden.
     */
    public boolean mIsNavigationBarShown;

    public SettingWindow(Context context) {
        this(context, null);
    }

    public SettingWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The package being edited is taken from the service at construction and stays fixed for
        // this instance.
        mAttachedPkg = KeyMapService.mRunningApp;
        LayoutInflater.from(context).inflate(R.layout.setting_layout, this);
        // Full-screen system-alert overlay that takes no window focus and does not block touches
        // outside its own views.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        setLayoutParams(windowParams);
        // If the query throws, mIsNavigationBarShown stays false and the immersive branch runs.
        try {
            mIsNavigationBarShown = ActivityManagerNative.getDefault()
                    .isNavigationBarShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mIsNavigationBarShown) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Popup size: 300 dp wide, and three quarters of the screen height minus two 48 dp strips.
        // At density 2 on a 1080 px high screen the height is 810 - 192 = 618 px.
        popWidth = Utils.dip2px(mContext, 300);
        popHeight = Utils.getHeight() * 3 / 4 - Utils.dip2px(mContext, 48) * 2;
        // Inflated without a parent, so it has no layout params until showPopWindow adds it.
        popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_down, null, false);
        mRootView = (RelativeLayout) findViewById(R.id.setting_window);
        // gameMode and currentTabPos are read before initActionData and setActionAdapter, because
        // both of those branch on them.
        gameMode = DataManager.getInstance(mContext).getGameMode(mAttachedPkg);
        currentTabPos = PreferenceUtils.getTabPos(mAttachedPkg);
        initActionData();
        setActionAdapter();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        //按键vs手柄
        if (gameMode == 1) {
            if (KeyCodeSpecial.isGamepadButton(event.getKeyCode()))
                return true;
        } else if (gameMode == 2) {
            if (!KeyCodeSpecial.isGamepadButton(event.getKeyCode()))
                return true;
        } else if (gameMode == 0) {
            if (currentTabPos == 0) {
                if (KeyCodeSpecial.isGamepadButton(event.getKeyCode()))
                    return true;
            } else if (currentTabPos == 1) {
                if (!KeyCodeSpecial.isGamepadButton(event.getKeyCode()))
                    return true;
            }
        }
        // Modifier and lock keys are swallowed, so they never start or join a recorded
        // combination.
        if (KeyEvent.isModifierKey(event.getKeyCode())
                || event.getKeyCode() == KeyEvent.KEYCODE_CAPS_LOCK
                || event.getKeyCode() == KeyEvent.KEYCODE_NUM_LOCK)
            return true;

        PLog.d(event.getAction() + "***dispatchKeyEvent: " + event.keyCodeToString(event.getKeyCode()));
        if (mFocusView != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The first key-down always starts the list. A later down is added only when the
                // first key and this one are both gamepad buttons and the event is not an
                // auto-repeat. That records gamepad chords such as A plus B, while keyboard keys
                // are never combined.
                if (mKeyList.isEmpty())
                    mKeyList.add(event);
                else if (!mKeyList.isEmpty() && KeyCodeSpecial.isGamepadButton(mKeyList.get(0).getKeyCode())
                        && KeyCodeSpecial.isGamepadButton(event.getKeyCode())
                        && event.getRepeatCount() < 1)
                    mKeyList.add(event);

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Any ACTION_UP ends recording: the list is turned into key text, assigned, and
                // cleared below. Later up events of the same chord therefore arrive with an empty
                // list.
                if (mFocusView instanceof TouchDotWindow) {
                    // If the right stick is still deflected and was moved after the first key went
                    // down, a synthetic up event with key code 666 is inserted at index 1 and
                    // becomes part of the key text.
                    if (!mKeyList.isEmpty() && mRockPressTime > mKeyList.get(0).getEventTime() && isPressRightRocker)
                        mKeyList.add(1, new KeyEvent(KeyEvent.ACTION_UP, 666));

                    // A result of 2 makes showExistAnim flash every label that already shows the
                    // same key.
                    int result = ((TouchDotWindow) mFocusView).addShortcutKey(Utils.key2KeyText(mKeyList));
                    if (result == 2)
                        showExistAnim(Utils.key2KeyText(mKeyList), keyCode);
                } else if (mFocusView instanceof TouchPadWindow) {

                    // digits, letters and arrow keys only
                    if (((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                            || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                            || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT))
                            && event.hasNoModifiers()) {
                        // Pads take the single key code, not the recorded list. A rejected key
                        // still falls through to the clear below.
                        int result = ((TouchPadWindow) mFocusView).addShortcutKey(keyCode);
                        if (result == 2)
                            showExistAnim(Utils.key2KeyText(mKeyList), keyCode);
                    }
                }
                mKeyList.clear();
            }
        }

        // Every key event is consumed, whether or not a window is focused.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A value of exactly 0.5 changes neither state. For example, Z = 0.8 sets the flag and the
        // time, Z = 0.2 with RZ = 0.1 clears both, and Z = 0.5 leaves them as they were.
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Z)) > 0.5f ||
                Math.abs(event.getAxisValue(MotionEvent.AXIS_RZ)) > 0.5f) {
            isPressRightRocker = true;
            mRockPressTime = event.getEventTime();
        }
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Z)) < 0.5f &&
                Math.abs(event.getAxisValue(MotionEvent.AXIS_RZ)) < 0.5f) {
            isPressRightRocker = false;
            mRockPressTime = 0;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Without a handler, the help action in onClickAction and the notification at the end of
     * resetKeyMap are skipped.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void addDefaultWindow(String packageName) {
        // Stored mappings are keyed by package name. A package with an entry is rebuilt from it;
        // any other package gets the fixed default layout.
        Map<String, KeyMapService.KeyMappingInfosEntry> mInfos = DataManager.getInstance(mContext).getData();
        PLog.i("增加默认按键--" + mInfos.containsKey(packageName) + packageName);
        if (mInfos.containsKey(packageName)) {
            mIsFirst = false;
            List<KeyMappingInfo> infos = mInfos.get(packageName).infos;
            // Each stored info is routed by its direction value. Directions accepted by
            // isPadNavigation become the touch pad, and 0 becomes a dot, using the hand-key
            // variant for gamepad key codes. 9 and 10 become the fire and sight windows, 8 a mouse
            // pad, and 6, 7 and 5 the single hand pads. Smart-kill directions become a skill dot
            // or a hand-key dot. A repeated 6, 7 or 5 is ignored because its field is already set.
            for (KeyMappingInfo info : infos) {
                if (DirectionKMap.isPadNavigation(info.direction)) {
                    // addTouchPadWindow reuses one instance, so several navigation entries all
                    // update the same pad.
                    TouchPadWindow touchPadWindow = addTouchPadWindow();
                    touchPadWindow.updateView(info, null);
                } else if (info.direction == 0) {
                    if (KeyCodeSpecial.isGamepadButton(info.keyCode)) {
                        // isAdded true makes the dot run processClick instead of being focused
                        // here.
                        TouchDotWindow handKeyWindow = addTouchDotWindow(true, new TouchDotHandkeyWdow(mContext));
                        handKeyWindow.updateView(info, null);
                    } else {
                        TouchDotWindow touchDotWindow = addTouchDotWindow(false, new TouchDotWindow(mContext));
                        touchDotWindow.updateView(info, null);
                    }
                } else if (info.direction == 9) {
                    addShotFireWindow(info);
                } else if (info.direction == 10) {
                    addShotSightWindow(info);
                } else if (info.direction == 8) {
                    addTouchPadMouseWindow(info);
                } else if (info.direction == 6) {
                    if (handWinL == null) {
                        handWinL = new TouchPadHandWinL(mContext);
                        addTouchHandPadWindow(info, handWinL);
                    }
                } else if (info.direction == 7) {
                    if (handWinR == null) {
                        handWinR = new TouchPadHandWinR(mContext);
                        addTouchHandPadWindow(info, handWinR);
                    }
                } else if (info.direction == 5) {
                    if (handCross == null) {
                        handCross = new TouchPadHandCrossWdow(mContext);
                        addTouchHandPadWindow(info, handCross);
                    }
                } else if (DirectionKMap.isKeySmartKill(info.direction)) {
                    if (KeyCodeSpecial.isGamepadButton(info.keyCode)) {
                        TouchDotWindow handKeyWindow = addTouchDotWindow(true, new TouchDotHandkeyWdow(mContext));
                        handKeyWindow.updateView(info, null);
                    } else {
                        TouchDotSkillWindow touchDotWindow = addTouchDotSkillWindow(false);
                        touchDotWindow.setMapInfo(info);
                        touchDotWindow.updateView(info, null);
                    }
                }
            }
            // The static hand-key counters are reset once every stored window has been built.
            TouchDotHandkeyWdow.mHandKeyCount = 0;
            TouchDotHandkeyWdow.xPos = null;

        } else {
            // With no stored data, the default layout is built and the first-use prompts are
            // re-armed.
            mIsFirst = true;
            hasPromptTouchDot = false;
            addTouchPadWindow();
            // Four keyboard dots preset to H, J, K and L, then four hand-key dots labelled X, Y, B
            // and A with padding spaces, and finally a left hand pad.
            TouchDotWindow touchDotWindow1 = addTouchDotWindow(false, new TouchDotWindow(mContext));
            touchDotWindow1.addShortcutKey("H");
            TouchDotWindow touchDotWindow2 = addTouchDotWindow(false, new TouchDotWindow(mContext));
            touchDotWindow2.addShortcutKey("J");
            TouchDotWindow touchDotWindow3 = addTouchDotWindow(false, new TouchDotWindow(mContext));
            touchDotWindow3.addShortcutKey("K");
            TouchDotWindow touchDotWindow4 = addTouchDotWindow(false, new TouchDotWindow(mContext));
            touchDotWindow4.addShortcutKey("L");
            TouchDotWindow handX = addTouchDotWindow(false, new TouchDotHandkeyWdow(mContext));
            handX.addShortcutKey(" X ");
            TouchDotWindow handY = addTouchDotWindow(false, new TouchDotHandkeyWdow(mContext));
            handY.addShortcutKey(" Y ");
            TouchDotWindow handB = addTouchDotWindow(false, new TouchDotHandkeyWdow(mContext));
            handB.addShortcutKey(" B ");
            TouchDotWindow handA = addTouchDotWindow(false, new TouchDotHandkeyWdow(mContext));
            handA.addShortcutKey(" A ");
            if (handWinL == null) {
                handWinL = new TouchPadHandWinL(mContext);
                addTouchHandPadWindow(null, handWinL);
            }
            // Clears focus so that no default window is left waiting for a key.
            setFocusView(null);
        }
        // Both branches end by resetting the dot key-code state and hiding the window group that
        // does not match the mode or tab.
        TouchDotWindow.resetDefaultKeyCode();
        switchViewStateByGameMode();
    }

    public TouchPadWindow addTouchPadWindow() {
        // One pad instance is kept for the editor's lifetime. Deleting it detaches it but keeps
        // the field, so the next call re-adds the same object; resetKeyMap nulls the field to
        // force a new one.
        if (touchPadWindow == null) {
            touchPadWindow = new TouchPadWindow(mContext);
        }
        // The listener is reattached on every call and reads the field at click time.
        touchPadWindow.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchPadWindow.removeShortcutKey();
                removeView(touchPadWindow);
                if (mAddedViews.contains(touchPadWindow))
                    mAddedViews.remove(touchPadWindow);
                setFocusView(null);

            }
        });
        // The pad is added and focused only when it is not already a child, so repeated calls
        // never add it twice.
        if (!(touchPadWindow.getParent() instanceof SettingWindow)) {
            addView(touchPadWindow);
            setFocusView(touchPadWindow, false);
        }
        return touchPadWindow;
    }

    public TouchPadMouseWindow addTouchPadMouseWindow(KeyMappingInfo info) {
        // Unlike the other pads, a new mouse pad is built on every call and gets no delete or
        // remove listener here.
        final TouchPadMouseWindow mousePadWindow = new TouchPadMouseWindow(mContext);
        mousePadWindow.updateView(info);
        addView(mousePadWindow);
        setFocusView(mousePadWindow, false);
        return mousePadWindow;
    }

    public TouchPadMouseWindow addTouchHandPadWindow(KeyMappingInfo info, TouchPadMouseWindow padWindow) {

        // A null info, as passed by onClickAction and the default layout, leaves the pad in its
        // default state.
        if (info != null) padWindow.updateView(info);
        addView(padWindow);
        setFocusView(padWindow, false);
        // Registering this object lets the pad detach itself through removeSelf, which also clears
        // the matching field.
        padWindow.setRemoveSelfListener(this);
        return padWindow;
    }

    public TouchShotDotWindow addShotFireWindow(KeyMappingInfo info) {

        // info is applied only when the window is first created. While fireWindow exists, a call
        // such as addShotFireWindow(otherInfo) just returns the existing window unchanged. Type 9
        // is the same direction value that addDefaultWindow routes here.
        if (fireWindow == null) {
            fireWindow = new TouchShotDotWindow(mContext);
            fireWindow.setShotWindowType(9, info);

        }
        fireWindow.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nulling the field after detaching lets the next add build a fresh window with
                // new info.
                removeView(fireWindow);
                if (mAddedViews.contains(fireWindow))
                    mAddedViews.remove(fireWindow);
                fireWindow = null;
                setFocusView(null);
            }
        });
        if (!(fireWindow.getParent() instanceof SettingWindow)) {
            addView(fireWindow);
            setFocusView(fireWindow, false);
        }
        return fireWindow;
    }

    public TouchShotDotWindow addShotSightWindow(KeyMappingInfo info) {
        // Same single-instance rules as addShotFireWindow, using type 10.
        if (sightWindow == null) {
            sightWindow = new TouchShotDotWindow(mContext);
            sightWindow.setShotWindowType(10, info);
        }
        sightWindow.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(sightWindow);
                if (mAddedViews.contains(sightWindow))
                    mAddedViews.remove(sightWindow);
                sightWindow = null;
                setFocusView(null);
            }
        });
        if (!(sightWindow.getParent() instanceof SettingWindow)) {
            addView(sightWindow);
            setFocusView(sightWindow, false);
        }
        return sightWindow;
    }


    public TouchDotWindow addTouchDotWindow(boolean isAdded, final TouchDotWindow touchDotWindow) {
        // The dot is attached first. isAdded true leaves focus handling to processClick; false
        // focuses it here with checkClick false, so no first-use dot prompt is shown for it.
        addView(touchDotWindow);
        if (isAdded) {
            touchDotWindow.processClick();
        } else {
            setFocusView(touchDotWindow, false);
        }
        // The listener captures this particular dot, so delete removes its key, detaches it and
        // drops it from mAddedViews.
        touchDotWindow.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchDotWindow.removeShortcutKey();
                removeView(touchDotWindow);
                if (mAddedViews.contains(touchDotWindow))
                    mAddedViews.remove(touchDotWindow);
                setFocusView(null);
            }
        });
        return touchDotWindow;
    }

    public TouchDotSkillWindow addTouchDotSkillWindow(boolean isAdded) {
        // A new skill dot is created on every call, and no delete listener is attached here.
        TouchDotSkillWindow touchDotWindow = new TouchDotSkillWindow(mContext);
        addView(touchDotWindow);
        if (isAdded) {
            touchDotWindow.processClick();
        } else {
            setFocusView(touchDotWindow, false);
        }
        return touchDotWindow;
    }

    public void saveConfig() {
        // Clearing focus first makes the current window leave its focused state through
        // clearFocusView. It also leaves a null entry in mAddedViews, which the instanceof check
        // below skips.
        setFocusView(null);
        ArrayList<KeyMappingInfo> list = new ArrayList<>();
        List<Integer> posList = new ArrayList<>();
        synchronized (mAddedViews) {
            // One six-slot array is reused for every window. Each saveConfig call fills it, and
            // its six values are appended to posList once for each info the window returns.
            int[] outPos = new int[6];
            for (int i = 0; i < mAddedViews.size(); i++) {
                IShortcutKeyWindow view = mAddedViews.get(i);
                // instanceof is false for null, so this skips the null entry.
                if (!(view instanceof IShortcutKeyWindow)) {
                    continue;
                }
                List<KeyMappingInfo> item = view.saveConfig(outPos);

                // A null list contributes no entries.
                if (item != null) {
                    for (KeyMappingInfo info : item) {
                        for (int j = 0; j < outPos.length; j++) {
                            posList.add(outPos[j]);
                        }
                        list.add(info);
                    }

                }
            }
        }
        // Range values are read from the bars at save time, so changes made with the bars or by
        // resetHandRoker reach storage only here.
        mJoystickRanges[0] = barLeft.getLeftPinValue();
        mJoystickRanges[1] = barLeft.getRightPinValue();
        mJoystickRanges[2] = barRight.getLeftPinValue();
        mJoystickRanges[3] = barRight.getRightPinValue();
        DataUtil.saveJoyStickRanges(mJoystickRanges);
        DataManager.getInstance(mContext).saveKeyMappings(mAttachedPkg, 1, list);
        PreferenceUtils.setPreviewAlpha(mContext, mAttachedPkg, mProgress);
        // The tab position matters only in mode 0, where both pages exist.
        if (gameMode == 0) {
            PreferenceUtils.putTabPos(mAttachedPkg, currentTabPos);
        }
    }

    /**
     * Focusing through this overload enables the touch-dot first-use prompt.
     */
    public void setFocusView(IShortcutKeyWindow view) {
        setFocusView(view, true);
    }

    public void setFocusView(IShortcutKeyWindow view, boolean checkClick) {

        // Null also drops the overlay's own focus. The null is still recorded in mAddedViews below
        // and assigned to mFocusView.
        if (view == null) {
            this.clearFocus();
        }
        // The previous window is told to leave its focused state only when focus moves to a
        // different window.
        if (mFocusView != null
                && mFocusView != view
                && mFocusView instanceof IShortcutKeyWindow) {
            ((IShortcutKeyWindow) mFocusView).clearFocusView();
        }
        // The contains check keeps the list free of duplicates, so refocusing a window never adds
        // it twice.
        if (!mAddedViews.contains(view)) {
            mAddedViews.add(view);
        }
        // Prompts appear only in a fresh default layout. The pad prompt shows once per instance.
        // The dot prompt shows for each dot focused with checkClick while hasPromptTouchDot is
        // false, which is not set to true here, and the previous dot's prompt is then hidden.
        if (mIsFirst) {
            if (!hasPromptTouchPad && view instanceof TouchPadWindow) {
                ((TouchPadWindow) view).showPrompt(true);
                hasPromptTouchPad = true;
            } else if (!hasPromptTouchDot && view instanceof TouchDotWindow && checkClick) {
                ((TouchDotWindow) view).showPrompt();
                if (view != mFocusView && mFocusView instanceof TouchDotWindow)
                    ((TouchDotWindow) mFocusView).hidePrompt(false);
            }
        }

        // The cast requires every IShortcutKeyWindow passed here to be a View.
        mFocusView = (View) view;
    }

    public void showPopWindow(int x, int y, int height) {
        if (popupView == null)
            popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_down, null, false);
        // Acts as a toggle: a shown popup is removed, otherwise it is added below the caller. With
        // popWidth 600 px, x = 600, y = 100 and height = 80 give leftMargin 400 and topMargin 100
        // + 80 + 30 = 210. floatWindowHeight is updated in both cases.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popWidth, popHeight);
        params.leftMargin = x - popWidth / 3;
        params.topMargin = y + height + popOffSet;
        floatWindowHeight = height;
        if (popupView.getParent() instanceof SettingWindow)
            removeView(popupView);
        else
            addView(popupView, params);
    }

    public boolean isPopShow() {
        if (popupView == null)
            return false;
        // Shown means attached to this overlay.
        return popupView.getParent() instanceof SettingWindow;
    }

    public void updatePopWindow(int y) {
        // Must run only after showPopWindow has added the popup at least once, since the
        // parentless inflated view has no layout params before that. Only the top margin moves: y
        // = 200 with floatWindowHeight 0 gives 200 + 30 + 100 = 330.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
        params.topMargin = y + popOffSet + (floatWindowHeight == 0 ? 100 : floatWindowHeight);
        popupView.setLayoutParams(params);
    }

    private void setActionAdapter() {
        final ViewPager viewPager = (ViewPager) popupView.findViewById(R.id.pop_view_pager);
        final RadioGroup rgTab = (RadioGroup) popupView.findViewById(R.id.rg_key_joy);
        final LinearLayout llBottomGroup = (LinearLayout) popupView.findViewById(R.id.pop_ll_botton_group);
        final RadioButton rbKey = (RadioButton) popupView.findViewById(R.id.rb_keyboard);
        final RadioButton rbJoy = (RadioButton) popupView.findViewById(R.id.rb_joystick);
        final LinearLayout llKeyboard = (LinearLayout) popupView.findViewById(R.id.pop_ll_keyboard);
        final LinearLayout llJoystick = (LinearLayout) popupView.findViewById(R.id.pop_ll_joystick);
        barLeft = (RangeBar) popupView.findViewById(R.id.rangebar_left);
        barRight = (RangeBar) popupView.findViewById(R.id.rangebar_right);
        seekBar = (SeekBar) popupView.findViewById(R.id.action_sb);
        // Colors are cached before the pager can call getWhiteToGreen.
        initColor();
        List<List<KeyMapActionBean>> mAllDatas = new ArrayList<>();
        mProgress = PreferenceUtils.getPreviewAlpha(mContext, mAttachedPkg);
        // Stored ranges replace the empty initial array. Each string is parsed with Float.valueOf,
        // so a non-numeric value throws NumberFormatException here.
        mJoystickRanges = DataUtil.getJoyStickRanges();
        barLeft.setRangePinsByValue(Float.valueOf(mJoystickRanges[0]), Float.valueOf(mJoystickRanges[1]));
        barRight.setRangePinsByValue(Float.valueOf(mJoystickRanges[2]), Float.valueOf(mJoystickRanges[3]));
        List<View> mViews = new ArrayList<>();
        // Page 0 lists keyboard actions and page 1 lists gamepad actions, each in its own ListView
        // with a shared row layout.
        mAllDatas.add(mDatasKey);
        mAllDatas.add(mDatasJoystick);
        for (int i = 0; i < mAllDatas.size(); i++) {
            View container = LayoutInflater.from(mContext).inflate(R.layout.pop_list_menu, null);
            mViews.add(container);

            final ListView mListView = (ListView) container.findViewById(R.id.pop_list_menu);
            mListView.setAdapter(new CommonAdapter<KeyMapActionBean>(mContext,
                    mAllDatas.get(i), R.layout.item_keymap_ation) {
                @Override
                public void convert(final ViewHolder holder, final KeyMapActionBean item) {
                    holder.setBackgroundRes(R.id.action_iv_key, item.getResId());
                    holder.setText(R.id.action_tv_title, item.getTitle());
                    holder.setText(R.id.action_tv_content, item.getContent());
                    // The icon and the whole row both call onClickAction with the same item.
                    holder.setOnClickListener(R.id.action_iv_key, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onClickAction(holder.getItemPosition(), item);
                        }
                    });

                    // 行点击监听
                    holder.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickAction(holder.getItemPosition(), item);

                        }
                    });
                }
            });
        }

        // Modes 1 and 2 drop the other page, so the pager holds a single page at index 0 and only
        // one radio button shows. Mode 0 keeps both pages and restores the saved tab.
        switch (gameMode) {
            case 1:
                mViews.remove(1);
                rbKey.setVisibility(VISIBLE);
                rbKey.setChecked(true);
                rbJoy.setVisibility(GONE);
                llKeyboard.setVisibility(VISIBLE);
                llJoystick.setVisibility(GONE);
                break;
            case 2:
                mViews.remove(0);
                rbKey.setVisibility(GONE);
                rbJoy.setVisibility(VISIBLE);
                rbJoy.setChecked(true);
                llKeyboard.setVisibility(GONE);
                llJoystick.setVisibility(VISIBLE);
                break;
            case 0:
                rbKey.setVisibility(VISIBLE);
                rbJoy.setVisibility(VISIBLE);
                rbKey.setChecked(currentTabPos == 0);
                rbJoy.setChecked(currentTabPos == 1);
                llKeyboard.setVisibility(currentTabPos == 0 ? VISIBLE : GONE);
                llJoystick.setVisibility(currentTabPos == 1 ? VISIBLE : GONE);
                break;
            default:
                break;
        }
        viewPager.setAdapter(new QuickPageAdapter<>(mViews));
        // Tab clicks move the pager only in mode 0; the single-page modes have nothing to switch
        // to.
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (gameMode != 0)
                    return;
                if (checkedId == R.id.rb_keyboard) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_joystick) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // The tab is restored before the page listener is set, so onPageSelected does not run for
        // it. The radio and layout states were already set in the switch above.
        if (gameMode == 0)
            viewPager.setCurrentItem(currentTabPos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag between pages, the keyboard tint runs from cyan at offset 0 toward
                // white near 1, and the gamepad tint does the reverse. This applies only above SDK
                // M and only at positive offsets.
                if (positionOffset > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    rbKey.getButtonDrawable().setColorFilter(getWhiteToGreen(1 - positionOffset), PorterDuff.Mode.SRC_IN);
                    rbJoy.getButtonDrawable().setColorFilter(getWhiteToGreen(positionOffset), PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only mode 0 has two pages to keep in step with the radio buttons.
                if (gameMode != 0)
                    return;
                if (position == 0) {
                    rbKey.setChecked(true);
                    rbJoy.setChecked(false);
                    llKeyboard.setVisibility(VISIBLE);
                    llJoystick.setVisibility(GONE);
                } else if (position == 1) {
                    rbKey.setChecked(false);
                    rbJoy.setChecked(true);
                    llKeyboard.setVisibility(GONE);
                    llJoystick.setVisibility(VISIBLE);
                }
                currentTabPos = position;
                // Posted so it runs after the new visibility has been laid out, when getHeight
                // returns the bottom group's measured height.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                        params.bottomMargin = llBottomGroup.getHeight();
                        viewPager.setLayoutParams(params);
                    }
                });
                // Switching page also swaps which window group is visible on the overlay.
                switchViewStateByGameMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Same posted margin for the first layout, since the bottom group has no height before it
        // is measured.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                params.bottomMargin = llBottomGroup.getHeight();
                viewPager.setLayoutParams(params);
            }
        });
        // Each reset and stop button only opens a confirmation dialog; the type string selects the
        // action in showHintDialog.
        popupView.findViewById(R.id.pop_tv_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog(R.string.dialog_reset_title, "keymap_reset");
            }
        });
        popupView.findViewById(R.id.pop_tv_reset_rocker_range).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog(R.string.dialog_reset_hand_roker, "handrocker_reset");
            }
        });
        popupView.findViewById(R.id.pop_tv_reset_joystick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog(R.string.dialog_reset_title, "joystick_reset");
            }
        });
        popupView.findViewById(R.id.pop_tv_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog(R.string.dialog_stop_title, "keymap_stop");
            }
        });
        // Progress is set before the listener is attached, so restoring the saved value runs no
        // preview.
        seekBar.setProgress(mProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, all windows return to full alpha and the background is dimmed again;
                // the chosen percentage is kept in mProgress for saving.
                previewWindows(100, false);
                isHaveEdit = true;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                mProgress = progress;
                // While dragging, every window previews the chosen alpha over a transparent
                // background.
                previewWindows(progress, true);
            }
        });
        // The range bars only mark the edit; their values are read back in saveConfig.
        barLeft.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                isHaveEdit = true;
            }
        });
        barRight.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                isHaveEdit = true;
            }
        });
    }

    private void onClickAction(int pos, final KeyMapActionBean item) {
        isHaveEdit = true;
        // The action type is the last constructor argument given to each KeyMapActionBean in
        // initActionData.
        switch (item.getActionType()) {
            case 0:
                // New keyboard dots and hand-key dots start through processClick rather than being
                // focused from here.
                addTouchDotWindow(true, new TouchDotWindow(mContext));
                break;
            case 1:
                // Types 1, 2 and 3 reuse the single pad, sight and fire windows if they already
                // exist.
                addTouchPadWindow();
                break;
            case 2:
                addShotSightWindow(null);
                break;
            case 3:
                addShotFireWindow(null);
                break;
            case 7:
                // Ignored when no handler is set. Otherwise MSG_SHOW_HELP carries gameMode in arg1
                // and is delivered after 365 ms.
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = KeyMapService.MSG_SHOW_HELP;
                    msg.arg1 = gameMode;
                    mHandler.sendMessageDelayed(msg, 365);
                }
                break;
            case 8:
                addTouchDotWindow(true, new TouchDotHandkeyWdow(mContext));
                break;
            case 9:
                if (handCross == null) {
                    handCross = new TouchPadHandCrossWdow(mContext);
                    addTouchHandPadWindow(null, handCross);
                }
                break;
            case 11:
                // Type 11 adds both stick pads, each only if it is missing. Pressing it again
                // after one pad was removed restores just that one.
                if (handWinL == null) {
                    handWinL = new TouchPadHandWinL(mContext);
                    addTouchHandPadWindow(null, handWinL);
                }
                if (handWinR == null) {
                    handWinR = new TouchPadHandWinR(mContext);
                    addTouchHandPadWindow(null, handWinR);
                }
                break;
            default:
                break;
        }
    }

    private void previewWindows(int progress, boolean isOnProgress) {
        // Alpha is progress / 100, so progress 40 gives 0.4. In mode 0, the group hidden by the
        // current tab stays at 0: the four gamepad window kinds on the keyboard tab, and all other
        // windows on the gamepad tab.
        for (IShortcutKeyWindow window : mAddedViews) {
            if (window == null) {
                continue;
            }
            if (gameMode == 0) {
                if (currentTabPos == 0) {
                    if (window instanceof TouchPadHandCrossWdow || window instanceof TouchDotHandkeyWdow
                            || window instanceof TouchPadHandWinR || window instanceof TouchPadHandWinL) {
                        window.setAlphaPreview(0, isOnProgress);
                        continue;
                    }
                    window.setAlphaPreview(progress * 1.0f / 100, isOnProgress);
                } else if (currentTabPos == 1) {
                    if (window instanceof TouchPadHandCrossWdow || window instanceof TouchDotHandkeyWdow
                            || window instanceof TouchPadHandWinR || window instanceof TouchPadHandWinL) {
                        window.setAlphaPreview(progress * 1.0f / 100, isOnProgress);
                        continue;
                    }
                    window.setAlphaPreview(0, isOnProgress);
                }
            } else
                window.setAlphaPreview(progress * 1.0f / 100, isOnProgress);
        }
        // Transparent while dragging; otherwise black with alpha 0xa0, about 63 percent opaque.
        if (isOnProgress)
            mRootView.setBackgroundColor(Color.TRANSPARENT);
        else
            mRootView.setBackgroundColor(Color.parseColor("#a0000000"));
    }

    public void showHintDialog(int title, final String type) {
        // Cancel only dismisses the dialog. Confirming marks an edit and runs the action named by
        // type.
        AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(title)
                .setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).
                        setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isHaveEdit = true;
                                // keymap_reset and joystick_reset both run resetKeyMap; any other
                                // type only sets isHaveEdit.
                                if (type.equals("keymap_reset")) {
                                    resetKeyMap();
                                } else if (type.equals("handrocker_reset")) {
                                    resetHandRoker();
                                } else if (type.equals("keymap_stop")) {
                                    stopKeyMap();
                                } else if (type.equals("joystick_reset")) {
                                    resetKeyMap();
                                }
                            }
                        }).create();
        // The later setType is the one in effect, so the dialog is a system alert that can show
        // from a non-activity context. The flags keep it from taking focus and let outside touches
        // pass through.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.show();
    }

    private void stopKeyMap() {
        // Only a state of 1 is changed to 0; any other state is left as it is.
        if (DataManager.getInstance(mContext).getKeyMapState(mAttachedPkg) == 1) {
            DataManager.getInstance(mContext).changeKeyMapState(mAttachedPkg, 0);
        }
        Utils.clearKeyBoardInfo();
        // Sends the KeyMapService hide-window broadcast, with the package in the pkgName extra.
        Intent stop = new Intent();
        stop.setAction(KeyMapService.BROADCAST_HIDEWINDOW);
        stop.putExtra("pkgName", mAttachedPkg);
        mContext.sendBroadcast(stop);
    }

    /**
     * Order matters: windows are detached and static counters reset before the singleton fields
     * are nulled and mAddedViews cleared, so addDefaultWindow creates fresh windows instead of
     * reusing old ones. The alpha is then restored to 50 and saved. Moving the slider starts its
     * drag preview, which is ended as a release of the slider ends it.
     */
    private void resetKeyMap() {
        DataManager.getInstance(mContext).resetKeyMap(mAttachedPkg);
        for (IShortcutKeyWindow view : mAddedViews) {
            removeView((View) view);
        }
        TouchDotWindow.mCount = 0;
        TouchDotWindow.xPos = null;
        TouchDotHandkeyWdow.mHandKeyCount = 0;
        TouchDotHandkeyWdow.xPos = null;
        removeView(touchPadWindow);
        touchPadWindow = null;
        fireWindow = null;
        sightWindow = null;
        handWinR = null;
        handWinL = null;
        handCross = null;
        mAddedViews.clear();
        PreferenceUtils.removeAllShortcutKey();
        addDefaultWindow(mAttachedPkg);
        mProgress = 50;
        seekBar.setProgress(mProgress);
        previewWindows(100, false);
        PreferenceUtils.setPreviewAlpha(mContext, mAttachedPkg, mProgress);
        if (mHandler != null)
            mHandler.sendEmptyMessage(5);
    }

    private void resetHandRoker() {
        // Only the bars and the field change; the defaults reach storage when saveConfig reads the
        // pins back.
        mJoystickRanges = DataUtil.getDefaultJoyStickRanges();
        barLeft.setRangePinsByValue(Float.valueOf(mJoystickRanges[0]), Float.valueOf(mJoystickRanges[1]));
        barRight.setRangePinsByValue(Float.valueOf(mJoystickRanges[2]), Float.valueOf(mJoystickRanges[3]));

    }

    private void initActionData() {
        // The key dot row, type 0, is always present in the keyboard list.
        mDatasKey.add(new KeyMapActionBean(mContext.getString(R.string.tv_key),
                mContext.getString(R.string.tv_key_content), R.drawable.key_selector,
                1, 0));
        // Mode 0 adds the compass, sight and fire rows (types 1, 2 and 3); mode 1 adds help (type
        // 7) to the keyboard list instead.
        if (gameMode == 0) {
            mDatasKey.add(new KeyMapActionBean(mContext.getString(R.string.tv_compass),
                    mContext.getString(R.string.tv_compass_content),
                    R.drawable.control_direction_selector, 1, 1));
            mDatasKey.add(new KeyMapActionBean(mContext.getString(R.string.tv_frontsight),
                    mContext.getString(R.string.tv_frontsight_content),
                    R.drawable.sight_selector, 1, 2));
            mDatasKey.add(new KeyMapActionBean(mContext.getString(R.string.tv_fire),
                    mContext.getString(R.string.tv_fire_content),
                    R.drawable.fire_selector, 1, 3));
        }
        if (gameMode == 1) {
            mDatasKey.add(new KeyMapActionBean(mContext.getString(R.string.tv_help),
                    mContext.getString(R.string.tv_help_content), R.drawable.help_guaid,
                    1, 7));
        }
        // The gamepad list always holds hand key (8), cross pad (9) and stick pads (11); mode 2
        // appends help (7) here.
        mDatasJoystick.add(new KeyMapActionBean(mContext.getString(R.string.joystick_key),
                mContext.getString(R.string.joystick_key_content), R.drawable.joystick_key_selector,
                1, 8));
        mDatasJoystick.add(new KeyMapActionBean(mContext.getString(R.string.joystick_cross_key),
                mContext.getString(R.string.joystick_cross_key_content),
                R.drawable.joystick_cross_selector, 1, 9));
        mDatasJoystick.add(new KeyMapActionBean(mContext.getString(R.string.tv_hand_pad),
                mContext.getString(R.string.tv_hand_pad_content), R.drawable.stick_selector,
                1, 11));
        if (gameMode == 2)
            mDatasJoystick.add(new KeyMapActionBean(mContext.getString(R.string.tv_help),
                    mContext.getString(R.string.tv_help_content), R.drawable.help_guaid,
                    1, 7));
    }

    private void showExistAnim(String key, int keyCode) {
        // Every dot and pad that already shows the key is animated, not just the focused one. Dots
        // match by key text and pads by key code.
        for (IShortcutKeyWindow view : mAddedViews) {
            if (view instanceof TouchDotWindow) {
                TouchDotWindow dot = (TouchDotWindow) view;
                TextView existByKey = dot.getExistByKey(key);
                if (existByKey != null)
                    showAnim(existByKey);
            } else if (view instanceof TouchPadWindow) {
                TouchPadWindow pad = (TouchPadWindow) view;
                TextView existByKey = pad.getExistByKey(keyCode);
                if (existByKey != null)
                    showAnim(existByKey);
            }
        }
    }

    private void showAnim(final View view) {
        // Each axis scales from 1 to 3 and back over 1000 ms. The label turns red for the
        // animation and goes back to white in onAnimationEnd.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 3, 1);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 3, 1);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        objectAnimator.setDuration(1000).start();
        objectAnimator.setRepeatCount(1);
        if (view instanceof TextView)
            ((TextView) view).setTextColor(Color.RED);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (view instanceof TextView)
                    ((TextView) view).setTextColor(Color.WHITE);
            }
        });
    }

    @Override
    public void removeSelf(TouchPadMouseWindow padWindow) {
        // Clearing the matching field lets onClickAction or addDefaultWindow create that pad
        // again.
        removeView(padWindow);
        if (mAddedViews.contains(padWindow)) {
            mAddedViews.remove(padWindow);
        }
        if (padWindow instanceof TouchPadHandWinL) {
            handWinL = null;
        }
        if (padWindow instanceof TouchPadHandWinR) {
            handWinR = null;
        }
        if (padWindow instanceof TouchPadHandCrossWdow) {
            handCross = null;
        }
        setFocusView(null);
    }

    /**
     * Mode 1 always shows key windows and mode 2 always gamepad windows. Mode 0 follows
     * currentTabPos. Hidden windows get alpha 0 and take no touch rather than being removed.
     */
    private void switchViewStateByGameMode() {
        if (gameMode == 1) {
            showKeyView();
        } else if (gameMode == 2) {
            showJoystickView();
        } else if (gameMode == 0) {
            if (currentTabPos == 0) {
                showKeyView();
            } else if (currentTabPos == 1) {
                showJoystickView();
            }
        }
    }

    private void showKeyView() {
        for (IShortcutKeyWindow window : mAddedViews) {
            if (window == null) {
                continue;
            }
            // The four gamepad window kinds form one group and everything else forms the other;
            // showJoystickView is the exact mirror of this.
            if (window instanceof TouchPadHandCrossWdow || window instanceof TouchDotHandkeyWdow
                    || window instanceof TouchPadHandWinR || window instanceof TouchPadHandWinL) {
                window.setAlphaPreview(0, false);
                ((View) window).setVisibility(INVISIBLE);
                continue;
            }
            window.setAlphaPreview(1.0f, false);
            ((View) window).setVisibility(VISIBLE);
        }
    }

    private void showJoystickView() {
        for (IShortcutKeyWindow window : mAddedViews) {
            if (window == null) {
                continue;
            }
            // INVISIBLE windows stay in layout and in mAddedViews, so saveConfig still saves them.
            if (window instanceof TouchPadHandCrossWdow || window instanceof TouchDotHandkeyWdow
                    || window instanceof TouchPadHandWinR || window instanceof TouchPadHandWinL) {
                window.setAlphaPreview(1.0f, false);
                ((View) window).setVisibility(VISIBLE);
                continue;
            }
            window.setAlphaPreview(0, false);
            ((View) window).setVisibility(INVISIBLE);
        }
    }

    private void initColor() {
        // White and colorCyan are split into channels once, so getWhiteToGreen can blend them on
        // every scroll frame.
        mWhiteColor = getResources().getColor(android.R.color.white);
        mWhiteRed = Color.red(mWhiteColor);
        mWhiteGreen = Color.green(mWhiteColor);
        mWhiteBlue = Color.blue(mWhiteColor);
        mGreenColor = getResources().getColor(R.color.colorCyan);
        mGreenRed = Color.red(mGreenColor);
        mGreenGreen = Color.green(mGreenColor);
        mGreenBlue = Color.blue(mGreenColor);
    }

    private int getWhiteToGreen(float positionOffset) {
        // Linear blend per channel, truncated to int: offset 0 gives white and 1 gives the cyan
        // color. With a cyan red channel of 0, offset 0.5 gives a red of (int)(255 - 127.5) = 127.
        // Alpha is always 255.
        int red = (int) (mWhiteRed + (mGreenRed - mWhiteRed) * positionOffset);
        int green = (int) (mWhiteGreen + (mGreenGreen - mWhiteGreen) * positionOffset);
        int blue = (int) (mWhiteBlue + (mGreenBlue - mWhiteBlue) * positionOffset);
        return Color.argb(255, red, green, blue);

    }
}
