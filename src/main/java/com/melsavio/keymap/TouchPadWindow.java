/*
 * Shows a floating four-direction pad on a SettingWindow parent, where the user binds one key to
 * each of the left, up, right and down slots and can move, stretch and save the pad. Slot index i
 * ties together the label id in mTextViewIDs, the matching drawables and mKeyCode[i], and
 * mFocusedTextViewIndex picks the slot that addShortcutKey writes. Keys are reserved through
 * PreferenceUtils by their display symbol, and a symbol that is already reserved is refused.
 * saveConfig turns the pad into one KeyMappingInfo per direction plus margins and size, and
 * updateView rebuilds the pad from such records. Stretching through the corner button resizes the
 * pad around its centre, clamps it with fitInScreen, then repositions labels after the next
 * layout.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.keymap.util.KeyCodeSpecial;
import com.melsavio.keymap.util.PLog;
import com.melsavio.keymap.util.PreferenceUtils;
import com.melsavio.keymap.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TouchPadWindow extends RelativeLayout implements IShortcutKeyWindow{

    private Context mContext;
    /**
     * The four arrays are parallel and share one index order, left 0, up 1, right 2, down 3;
     * saveConfig reports that index plus one as the direction.
     */
    private int[] mTextViewIDs = {R.id.left,R.id.up,R.id.right,R.id.down};
    private int[] mImageViewIDs = {R.drawable.touchpad_left,R.drawable.touchpad_up,R.drawable.touchpad_right,R.drawable.touchpad_down};
    private int[] mImageViewFocusIDs = {R.drawable.touchpad_left_focus,R.drawable.touchpad_up_focus,R.drawable.touchpad_right_focus,R.drawable.touchpad_down_focus};
    /**
     * -1 means no slot is focused, and addShortcutKey then changes nothing.
     */
    private int mFocusedTextViewIndex = -1;
    /**
     * Key code bound to each slot; 0 marks an empty slot, which is also the value before any key
     * is reserved.
     */
    private int[] mKeyCode = new int[4];

    /**
     * mDefWidth, converted from this, is both the smallest width and half the largest width
     * allowed when stretching.
     */
    private int DEF_WIDTH_DP = 200;
    private int DEF_HEIGHT_DP = 225;
    /**
     * Gap between the pad edge and the ring; saveConfig subtracts it and updateView adds it back,
     * so a saved pad returns at the same size.
     */
    private int OFFSET_DP = 25;

    private DisplayMetrics mDisplayMetrics;
    /**
     * Labels and buttons are placed on the first layout only; later placement follows each
     * accepted stretch.
     */
    private boolean mIsFirst = true;
    private Toast mToast;
    private int mNavigationBarHeight;
    /**
     * Lets updateView release the default keys only once, however many records it restores.
     */
    private boolean mHasSavedPref = false;
    private View mTouchPadInnerView;
    private View mCircleView;
    private int mDefWidth, mDefHeight;
    private WindowManager mWindowManager;

    public TouchPadWindow(Context context) {
        this(context, null);
    }

    public TouchPadWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Centres the pad vertically in the height above the navigation bar, e.g. screen 2000 px, bar
     * 100 px, pad 450 px gives topMargin (2000-100-450)/2 = 725, then reserves each label's
     * starting key.
     */
    public TouchPadWindow(final Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mDefWidth = Utils.dip2px(mContext,DEF_WIDTH_DP);
        mDefHeight = Utils.dip2px(mContext,DEF_HEIGHT_DP);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(R.layout.touchpad_window, this);
        mDisplayMetrics = context.getResources().getRealDisplayMetrics();
        // system navigation bar height dimension
        mNavigationBarHeight = mContext.getResources().getDimensionPixelSize(17105163);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mDefWidth,mDefHeight);
        params.topMargin = (mDisplayMetrics.heightPixels-mNavigationBarHeight-mDefHeight)/2;
        params.leftMargin = mDisplayMetrics.widthPixels/2 - mDefWidth;
        this.setLayoutParams(params);
        this.setOnTouchListener(new KeyMapTouchEvent(context));
        for(int i=0;i<mTextViewIDs.length;i++){
            TextView child = (TextView) findViewById(mTextViewIDs[i]);
            String key = child.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                // The label text is mapped to a key name, prefixed with KEYCODE_ and looked up; if
                // its symbol is already reserved, the label is blanked and the slot keeps code 0.
                if(!addDefaultKey(KeyEvent.keyCodeFromString("KEYCODE_" + KeyCodeSpecial.getNormalKey(key)),i)) {
                    child.setText("");
                }
            }
            // Focus from touch or from keys both lead to setFocusTextView, with the slot found by
            // matching the view id.
            child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        for(int i=0;i<mTextViewIDs.length;i++)
                        if(v.getId() == mTextViewIDs[i]){
                            setFocusTextView(i);
                        }
                    }
                }
            });
        }

        findViewById(R.id.btn_stretch).setOnTouchListener(new StretchWindowOnTouchEvent());
        mTouchPadInnerView = findViewById(R.id.touchpad_inner_view);
        mCircleView = findViewById(R.id.circle_view);
        showPrompt(false);
    }

    /**
     * Releases the reservation for every non-empty label; labels and mKeyCode are left as they
     * are.
     */
    public void removeShortcutKey(){
        for(int i=0;i<mTextViewIDs.length;i++){
            TextView child = (TextView)findViewById(mTextViewIDs[i]);
            String key = child.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                PreferenceUtils.removeShortcutKey(key);
            }
        }
    }

    /**
     * Reserves the key's display symbol, not its code, and records the code only on success, so a
     * refused key leaves the slot's old code in place.
     */
    private boolean addDefaultKey(int keyCode,int index){
        boolean success = PreferenceUtils.addShortcutKey(getSymbolShow(keyCode));
        if(success) {
            mKeyCode[index] = keyCode;
        }
        return success;
    }

    /**
     * Returns 1 when there is nothing to do (no focused slot, or the same key again), 2 when the
     * symbol is already reserved, and 3 after binding; the new key is reserved before the label's
     * old key is released, and the slot is unfocused at the end.
     */
    public int addShortcutKey(int keyCode) {
        if(mFocusedTextViewIndex == -1)
            return 1;//并没有对选中的View进行设置快捷键，返回SUCCESS
        if(mKeyCode[mFocusedTextViewIndex] == keyCode){
            return 1;//快捷键已存在，并且就是已设置的快捷键，返回SUCCESS
        }
        if(!addDefaultKey(keyCode, mFocusedTextViewIndex)) {//此快捷键已存在
            // Cancels a toast still on screen, so quick repeated refusals show one message instead
            // of a queue.
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            mToast = Toast.makeText(mContext,R.string.shortcut_existed,Toast.LENGTH_SHORT);
            mToast.show();
            return 2; //快捷键已存在
        }

        TextView tv = (TextView) findViewById(mTextViewIDs[mFocusedTextViewIndex]);
        String key = tv.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            PreferenceUtils.removeShortcutKey(key);
        }
        tv.setText(getSymbolShow(keyCode));
        clearFocusView();
        return 3; // 快捷键添加成功
    }

    /**
     * keyCodeToString gives a name such as "KEYCODE_A", which becomes "A" before KeyCodeSpecial
     * maps it; labels show this same string, which is why removeShortcutKey can release
     * reservations by label text.
     */
    private String getSymbolShow(int keyCode){
        String defaultName = KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_","");
        return KeyCodeSpecial.getSymbol(defaultName);
    }

    /**
     * 根据快捷键，获取view
     */
    public TextView getExistByKey(int keyCode){
        // When several slots hold the code, the highest index wins; null means no slot holds it.
        TextView view = null;
        for(int i=0;i<mKeyCode.length;i++){
            if(mKeyCode[i] == keyCode){
                view = (TextView)findViewById(mTextViewIDs[i]);
            }
        }
        return view;
    }

    @Override
    public void clearFocusView(){
        // Does nothing when no slot is focused; otherwise restores the plain pad background and
        // white text.
        if(mFocusedTextViewIndex != -1){
            mTouchPadInnerView.setBackgroundResource(R.drawable.touchpad_normal);
            ((TextView)findViewById(mTextViewIDs[mFocusedTextViewIndex])).setTextColor(Color.WHITE);
            mFocusedTextViewIndex = -1;
        }
    }

    @Override
    public void setAlphaPreview(float alpha,boolean hide) {
        setAlpha(alpha);
        hideOtherView(hide);
    }

    public void hideOtherView(boolean hide){
        // Hides the delete and stretch buttons and the ring background, so the preview shows only
        // the pad itself.
        int vis =  (hide? GONE:VISIBLE);
        findViewById(R.id.btn_delete).setVisibility(vis);
        findViewById(R.id.btn_stretch).setVisibility(vis);
        if(hide){
            findViewById(R.id.circle_view).setBackground(null);
        }else{
            findViewById(R.id.circle_view).setBackgroundResource(R.drawable.circle_background);
        }
    }

    @Override
    public List<KeyMappingInfo> saveConfig(int[] outPos) {
        if(mKeyCode == null) {
            return null;
        }
        // outPos needs at least six entries: left, top, right and bottom margins, width and
        // height. The mapping radius is half the width less one offset on each side, e.g. width
        // 600 px and offset 75 px give (600-150)/2 = 225.
        int[] loc = new int[2];
        this.getLocationOnScreen(loc);
        List<KeyMappingInfo> list = new ArrayList<>();
        for(int i=0;i<mTextViewIDs.length;i++){
            KeyMappingInfo info = KeyMappingInfo.obtain();
            info.x = loc[0] + this.getWidth() / 2;
            info.y = loc[1] + this.getWidth() / 2;
            info.distance = (this.getWidth() - Utils.dip2px(mContext,OFFSET_DP) * 2) / 2;
            info.keyCode = mKeyCode[i];
            info.direction = i+1;
            list.add(info);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        outPos[0] = params.leftMargin;
        outPos[1] = params.topMargin;
        outPos[2] = params.rightMargin;
        outPos[3] = params.bottomMargin;
        outPos[4] = params.width;
        outPos[5] = params.height;
        return list;
    }

    /**
     * 更改方向键焦点
     */
    private void setFocusTextView(int index){
        ((SettingWindow)getParent()).setFocusView(this);
        // Tells the parent which window holds focus, resets the previous slot's text, then swaps
        // the pad background to the focus drawable of the new direction.
        if(mFocusedTextViewIndex != -1){
            ((TextView)findViewById(mTextViewIDs[mFocusedTextViewIndex])).setTextColor(Color.WHITE);
        }
        mTouchPadInnerView.setBackgroundResource(mImageViewFocusIDs[index]);
        mFocusedTextViewIndex = index;

        ((TextView)findViewById(mTextViewIDs[mFocusedTextViewIndex])).setTextColor(Color.WHITE);
        // Moves view focus to the label, keeping it in step with mFocusedTextViewIndex.
        findViewById(mTextViewIDs[mFocusedTextViewIndex]).requestFocusFromTouch();
    }

    /**
     * 按下事件处理
     */
    public void processClick(int xOnScreen,int yOnScreen){
        // Turns a screen touch into a slot choice by testing the pixel under the point in each
        // direction's drawable.
        int width = mTouchPadInnerView.getWidth();
        int height = mTouchPadInnerView.getHeight();
        int index = -1;
        int[] loc = new int[2];
        mTouchPadInnerView.getLocationOnScreen(loc);


        // Points outside the inner pad are ignored and focus stays where it was.
        if( !(xOnScreen>=loc[0] && xOnScreen<=loc[0]+width && yOnScreen>=loc[1] && yOnScreen<= loc[1]+height))
            return;

        int x = xOnScreen - loc[0];
        int y = yOnScreen - loc[1];

        // A direction is skipped when the point lies in the opposite half, e.g. width 300 and x =
        // 200 rules out left; of the rest, the first drawable that is opaque at the point wins.
        for (int i=0;i<mImageViewIDs.length;i++){
            if ((x > width / 2 && mImageViewIDs[i] == R.drawable.touchpad_left)
                    || (x < width / 2 && mImageViewIDs[i] == R.drawable.touchpad_right)
                    || (y > height / 2 && mImageViewIDs[i] == R.drawable.touchpad_up)
                    || (y < height / 2 && mImageViewIDs[i] == R.drawable.touchpad_down)) {
                continue;
            }

            boolean isTransparent = Utils.isTouchPointIsTransparent(mContext.getResources().getDrawable(mImageViewIDs[i]), width, height, x, y);
            if (!isTransparent) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            setFocusTextView(index);
        }

    }

    /**
     * 拉伸窗口
     */
    private boolean updateTouchPadSize(int rawX,int rawY){
        // The larger drag axis sets the growth, with right and up counting as growth, e.g. dx 10
        // and dy -30 give 30.
        int value = Math.abs(rawX) >= Math.abs(rawY) ? rawX : -rawY;
        RelativeLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();

        int old = params.width;
        int newWidth =  params.width + value;

        PLog.e(old +"——新=旧——"+value);

        // A width outside mDefWidth to twice mDefWidth leaves the pad unchanged and returns false,
        // so the caller skips repositioning.
        if(newWidth > mDefWidth * 2 || newWidth < mDefWidth)
            return false;

        // Moving each margin back by half the growth keeps the centre in place; width and height
        // grow by the same amount, so the extra offset in height stays.
        params.topMargin -= value/2;
        params.leftMargin -= value/2;
        params.width += value;
        params.height += value;

        fitInScreen(params);
        this.setLayoutParams(params);

        return true;
    }

    /***
     * 拖动或拉伸要注意屏幕，当前试图不要超出屏幕
     */
    public void fitInScreen(LayoutParams params){
        // The usable height excludes the navigation bar only while the parent reports it as shown.
        boolean isNavigationBarShown = ((SettingWindow)this.getParent()).mIsNavigationBarShown;
        int width = Utils.getWidth();
        int height = Utils.getHeight()-(isNavigationBarShown? mNavigationBarHeight:0);

        RelativeLayout.LayoutParams padParams = (RelativeLayout.LayoutParams)mTouchPadInnerView.getLayoutParams();
        RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams)  mCircleView.getLayoutParams();

        // Edges are checked at the ring, found by adding the inner pad and circle margins, so the
        // transparent border may leave the screen; a ring past the left edge is placed flush with
        // it.
        if(params.leftMargin + padParams.leftMargin + circleParams.leftMargin <0){
            params.leftMargin =-(padParams.leftMargin + circleParams.leftMargin) ;
            params.rightMargin = 0;
        }else if(params.leftMargin +  params.width > width){
            int offset = params.leftMargin +  params.width - width;
            params.rightMargin = -offset;
            int w =  params.width - (padParams.leftMargin + padParams.rightMargin + circleParams.leftMargin + circleParams.rightMargin);
            if(params.leftMargin + padParams.leftMargin + circleParams.leftMargin +w  > width ) {
                offset = (params.leftMargin + padParams.leftMargin + circleParams.leftMargin + w) - width ;
                params.leftMargin -= offset;
                params.rightMargin -= offset;
            }
        }
        // Same rules as the horizontal check, applied to the top edge and the usable height.
        if(params.topMargin + padParams.topMargin + circleParams.topMargin <0){
            params.topMargin = -(padParams.topMargin + circleParams.topMargin) ;
            params.bottomMargin = 0;
        }else if(params.topMargin +  params.height > height){
            int offset =  params.topMargin +  params.height - height;
            params.bottomMargin = -offset;


            int h =  params.height - (padParams.topMargin + padParams.bottomMargin + circleParams.topMargin + circleParams.bottomMargin);
            if(params.topMargin + padParams.topMargin + circleParams.topMargin +h  > height ) {
                offset = (params.topMargin + padParams.topMargin + circleParams.topMargin + h) - height ;
                params.topMargin -= offset;
                params.bottomMargin -= offset;
            }

        }
    }

    /**
     * 更新方向键位子，计算左移，右移...
     */
    private void updateTouchPadTextPos(){
        // Labels sit in a span two thirds of the inner pad, each centred a quarter of that span
        // from its side, e.g. inner width 300 gives 200 and a left margin of 50 less half the
        // label width.
        int width =mTouchPadInnerView.getWidth()*2/3;
        int height = mTouchPadInnerView.getHeight()*2/3;
        for(int i =0;i<mTextViewIDs.length;i++ ){
            View child = findViewById(mTextViewIDs[i]);
            RelativeLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
            switch (mTextViewIDs[i]){
                case R.id.left:
                    params.leftMargin = width/4 - child.getWidth()/2;
                    break;
                case R.id.up:
                    params.topMargin = height/4 - child.getHeight()/2;
                    break;
                case R.id.right:
                    params.rightMargin = width/4 - child.getWidth()/2;
                    break;
                case R.id.down:
                    params.bottomMargin = height/4 - child.getHeight()/2;
                    break;
            }
            child.setLayoutParams(params);
        }

        View stretchBtn = findViewById(R.id.btn_stretch);
        View delBtn = findViewById(R.id.btn_delete);
        // radius/√2 is the distance from the centre to the circle's 45° point, so margin r - r/√2
        // - half the button width puts the button centre on the ring, e.g. r 150 and button 40
        // give 150-106-20 = 24.
        int circleRadius = mCircleView.getHeight()/2;
        int y = (int)(circleRadius/Math.sqrt(2) );
        int rightMargin= circleRadius -y - stretchBtn.getWidth()/2;
        LayoutParams p1= (LayoutParams)stretchBtn.getLayoutParams();
        p1.rightMargin= rightMargin;
        p1.topMargin= rightMargin;
        stretchBtn.setLayoutParams(p1);

        LayoutParams p2= (LayoutParams)delBtn.getLayoutParams();
        p2.rightMargin= rightMargin;
        p2.bottomMargin= rightMargin;
        delBtn.setLayoutParams(p2);
    }

    public void updateView(KeyMappingInfo info,List<Integer> paramList){
        // The first restore releases the keys the constructor reserved for default labels, so
        // saved keys can be reserved in their place.
        if(!mHasSavedPref){
            removeShortcutKey();
            mHasSavedPref = true;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();

        final int offset = Utils.dip2px(mContext,OFFSET_DP);
        // A distance of 0 or less falls back to the default, which gives width mDefWidth and
        // height mDefWidth plus one offset, the 200 by 225 dp default.
        int distance = info.distance <= 0? mDefWidth/2 - offset : info.distance;

        params.leftMargin = (int)(info.x - distance - offset);
        params.topMargin = (int)(info.y - distance - offset);
        params.width = (distance + offset) * 2;
        params.height = (distance + offset) * 2 + offset;

        // Overflow past the screen is kept as a negative bottom or right margin; this height
        // always subtracts the full navigation bar.
        int heightReal = Utils.getHeight()-mNavigationBarHeight;
        if(params.topMargin +params.height>heightReal){
            params.bottomMargin = heightReal-(params.topMargin +params.height);
        }

        if(params.leftMargin +params.width>Utils.getWidth()){
            params.rightMargin = Utils.getWidth()-(params.leftMargin+params.width);
        }

        this.setLayoutParams(params);

        // Records with a direction outside 1 to 4 only move and size the pad.
        if(info.direction < 1 || info.direction > 4)
            return;
        // A slot saved with no key (0), or whose key another window holds, is left empty with key
        // code 0, as the constructor leaves a slot whose key is taken.
        if(info.keyCode != 0 && addDefaultKey(info.keyCode, info.direction-1)) {
            TextView tv = (TextView) findViewById(mTextViewIDs[info.direction - 1]);
            tv.setText(getSymbolShow(info.keyCode));
        } else {
            ((TextView) findViewById(mTextViewIDs[info.direction - 1])).setText("");
            mKeyCode[info.direction - 1] = 0;
        }
    }

    /**
     * Resizes the pad from drags on the stretch button, using the raw screen distance between
     * consecutive move events.
     */
    public class StretchWindowOnTouchEvent implements View.OnTouchListener {

        private float preX;
        private  float preY;
        private  float curX;
        private  float curY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){

                case MotionEvent.ACTION_DOWN:
                    // Only the prompt text changes here; showPrompt decides whether it is visible,
                    // and it is hidden again 3 s later or on release.
                    updatePrompt();
                    scheduleDismissPrompt();
                    preX = event.getRawX();
                    preY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    showPrompt(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    curX = event.getRawX();
                    curY = event.getRawY();

                    if(updateTouchPadSize((int) (curX - preX),(int) (curY - preY))){
                        // Posted, so it runs after the new size is laid out and reads it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updateTouchPadTextPos();
                            }
                        });
                    }

                    // The reference point advances even when a resize is refused, so refused
                    // motion is dropped rather than added to the next step.
                    preX = curX;
                    preY = curY;
                    break;
            }
            // Consumes every event, so the button keeps receiving the move and up events of its
            // gesture.
            return true;
        }
    }

    public void showPrompt(boolean show){
        // The prompt appears only when asked for and while SettingWindow.mIsFirst is set; every
        // other case hides it.
        if(show && SettingWindow.mIsFirst)
            findViewById(R.id.prompt).setVisibility(VISIBLE);
        else
            findViewById(R.id.prompt).setVisibility(GONE);
    }

    public void updatePrompt(){
        ((TextView)findViewById(R.id.prompt)).setText(R.string.touchpad_prompt_str2);
    }

    public void scheduleDismissPrompt(){
        // Each call queues another hide on the calling thread's looper, 3000 ms later; earlier
        // ones are not cancelled.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                showPrompt(false);
            }
        }, 3000);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Label and button placement reads measured sizes, so it waits for the first layout, when
        // those sizes exist.
        if(mIsFirst){
            updateTouchPadTextPos();
            mIsFirst = false;
        }
    }

}
