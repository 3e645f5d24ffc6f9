/*
 * Handles touches on the keymap's floating window and its on-screen touch controls, using the
 * system touch slop to tell a tap from a drag. ACTION_DOWN records where the finger sits inside
 * the view and where it started on screen. ACTION_MOVE marks the gesture as a drag once it leaves
 * the slop, then moves either the enclosing FloatWindow through the WindowManager or the control
 * through its RelativeLayout margins. ACTION_UP runs a tap action chosen by view type or id, or
 * finishes the drag. The fields keep one gesture's state between these calls.
 */
package com.melsavio.keymap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melsavio.keymap.view.TouchDotSkillWindow;
import com.melsavio.keymap.view.TouchPadMouseWindow;

public class KeyMapTouchEvent implements View.OnTouchListener {


    private WindowManager mWindowManager;


    /**
     * Finger offset from the touched view's left and top edges, subtracted from the screen point
     * while dragging so the same spot of the view stays under the finger.
     */
    private float xInView;

    private float yInView;

    private float xInScreen;
    private float yInScreen;
    /**
     * Screen point of ACTION_DOWN, compared with the current point to decide whether the finger
     * has left the slop.
     */
    private float xDownInScreen;
    private float yDownInScreen;

    /**
     * Distance in pixels a finger may travel before a gesture counts as a drag, scaled to the
     * device density.
     */
    private int slop;

    private Context mContext;

    /**
     * Becomes true once the current gesture exceeds the slop and stays true until the next
     * ACTION_DOWN, even if the finger comes back.
     */
    private boolean mValidMove;

    private DisplayMetrics mDisplayMetrics;

    private int mNavigationBarHeight;


    public KeyMapTouchEvent(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mDisplayMetrics = context.getResources().getRealDisplayMetrics();
        mNavigationBarHeight = mContext.getResources()
                .getDimensionPixelSize(17105163);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mValidMove = false;
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                // Returning true from onTouch keeps the view's own touch handling from running, so
                // pressed feedback for these buttons is set by hand.
                if (isFloatWindowButton(view.getId())) {
                    view.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                // Either axis is enough: with a slop of 8 and a down point at x 100, a move to x
                // 109 gives 9 > 8 and starts the drag. The check runs only on the first crossing.
                if (!mValidMove && (Math.abs(xInScreen - xDownInScreen) > slop || Math.abs(yInScreen - yDownInScreen) > slop)) {
                    mValidMove = true;
                    // Updates the TouchDotWindow's prompt and schedules its dismissal once per
                    // drag, when the drag begins.
                    if (view instanceof TouchDotWindow) {
                        ((TouchDotWindow) view).updatePrompt();
                        ((TouchDotWindow) view).scheduleDismissPrompt();
                    }
                }

                if(mValidMove)
                {
                    // Dragging a float window button moves the whole float window
                    if (isFloatWindowButton(view.getId())) {
                        // Clears the highlight so a dragged button does not look pressed.
                        view.setPressed(false);
                        FloatWindow floatWindow;
                        // The small window button sits three parents below its FloatWindow, the
                        // other buttons four, so the cast depends on this layout nesting.
                        if (view.getId() == R.id.small_window_btn) {
                            floatWindow = (FloatWindow) view.getParent().getParent().getParent();
                        } else {
                            floatWindow = (FloatWindow) view.getParent().getParent().getParent().getParent();
                        }
                        // New top-left is screen point minus offset inside the touched view: a
                        // finger at raw y 500 that went down 20 pixels into the view gives 480.
                        updateViewPosition(floatWindow, (int) (xInScreen - xInView), (int) (yInScreen - yInView));
                    } else {
                        updateViewPosition(view, (int) (xInScreen - xInView), (int) (yInScreen - yInView));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // No drag took place, so the release is a tap, sent to the action that matches the
                // view's type or id.
                if (!mValidMove) {

                    if (view instanceof TouchPadWindow) {
                        ((TouchPadWindow) view).processClick((int)event.getRawX(), (int)event.getRawY());
                    } else if (view instanceof TouchDotWindow) {
                        ((TouchDotWindow) view).processClick();
                    } else if (view instanceof SettingWindow) {
                        ((SettingWindow) view).setFocusView(null);
                    } else if (view.getId() == R.id.small_window_btn) {
                        FloatWindow smallWindow = ((FloatWindow) view.getParent().getParent().getParent());
                        smallWindow.showBigWindow();
                    } else if (view.getId() == R.id.save || view.getId() == R.id.tv_save) {
                        FloatWindow bigWindow = ((FloatWindow) view.getParent().getParent().getParent().getParent());
                        bigWindow.saveConfig();

                    } else if (view.getId() == R.id.cancel || view.getId() == R.id.tv_cancle) {
                        FloatWindow bigWindow = ((FloatWindow) view.getParent().getParent().getParent().getParent());
                        bigWindow.showCancleDialog();
                    } else if (view.getId() == R.id.add || view.getId() == R.id.tv_add) {
                        FloatWindow bigWindow = ((FloatWindow) view.getParent().getParent().getParent().getParent());
                        int[] location = new int[2];
                        bigWindow.getLocationOnScreen(location);
                        // The setting popup is placed from the big window's screen position and
                        // measured height, then the add button's state follows whether the popup
                        // ended up shown.
                        bigWindow.mSettingWindow.showPopWindow(location[0], location[1], bigWindow.getMeasuredHeight());
                        bigWindow.changeAddState(bigWindow.mSettingWindow.isPopShow());
                    }
                } else {
                    // After a drag, touch pad windows refresh their prompt and touch dot windows
                    // run their release handling.
                    if (view instanceof TouchPadWindow) {
                        ((TouchPadWindow) view).updatePrompt();

                    } else if (view instanceof TouchDotWindow) {
                        ((TouchDotWindow) view).processTouchUp();
                    }
                }
                if (isFloatWindowButton(view.getId())) {
                    view.setPressed(false);
                }
                // tv_logo gets a long click on every release, whether the gesture was a tap or a
                // drag.
                if (view.getId() == R.id.tv_logo) {
                    view.performLongClick();
                }

                break;
            default:
                break;
        }
        // Consuming every event keeps this listener receiving the later MOVE and UP events of the
        // gesture.
        return true;
    }

    private boolean isFloatWindowButton(int id) {
        return id == R.id.small_window_btn || id == R.id.touchpad
                || id == R.id.float_window || id == R.id.touchdot
                || id == R.id.save || id == R.id.cancel
                || id == R.id.tv_logo || id == R.id.tv_save
                || id == R.id.tv_cancle || id == R.id.add || id == R.id.tv_add;
    }

    private void updateViewPosition(View view, int x, int y) {
        // A FloatWindow only takes the new y, so it keeps its horizontal position; an open setting
        // popup is moved to the same y.
        if (view instanceof FloatWindow) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            layoutParams.y = y;
            mWindowManager.updateViewLayout(view, layoutParams);
            if (((FloatWindow) view).mSettingWindow != null && ((FloatWindow) view).mSettingWindow.isPopShow()) {
                ((FloatWindow) view).mSettingWindow.updatePopWindow(y);
            }
        } else if (view instanceof TouchPadWindow || view instanceof TouchDotWindow || view instanceof TouchShotDotWindow || view instanceof TouchPadMouseWindow) {
            // Skill windows are not moved by dragging.
            if (view instanceof TouchDotSkillWindow) {
                return;
            }
            // Sets the shared SettingWindow flag to record that the layout was edited.
            SettingWindow.isHaveEdit = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            // Each control type adjusts the new margins with its own fitInScreen before they are
            // applied.
            if (view instanceof TouchPadWindow) {
                ((TouchPadWindow) view).fitInScreen(layoutParams);
            } else if (view instanceof TouchDotWindow) {
                ((TouchDotWindow) view).fitInScreen(layoutParams);
            } else if (view instanceof TouchShotDotWindow) {
                ((TouchShotDotWindow) view).fitInScreen(layoutParams);
            } else if (view instanceof TouchPadMouseWindow) {
                ((TouchPadMouseWindow) view).fitInScreen(layoutParams);
            } else {
                int screenHeight = mDisplayMetrics.heightPixels - mNavigationBarHeight;
                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                } else if (layoutParams.topMargin + view.getHeight() > screenHeight) {
                    layoutParams.topMargin = screenHeight - view.getHeight();
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }
}
