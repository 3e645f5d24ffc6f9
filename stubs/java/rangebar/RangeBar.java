/*
 * Small working replacement for the range bar library the app was built with (no registry serves
 * it): a bar from 0 to 100 with two pins at integer values, dragged by touch. Only the members
 * the app calls.
 */
package rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final int MAX = 100;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLeft = 0;
    private int mRight = MAX;
    private boolean mDragLeft;
    private OnRangeBarChangeListener mListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        mLeft = clamp(Math.round(leftPinValue));
        mRight = Math.max(mLeft, clamp(Math.round(rightPinValue)));
        invalidate();
    }

    public String getLeftPinValue() {
        return String.valueOf(mLeft);
    }

    public String getRightPinValue() {
        return String.valueOf(mRight);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(MAX, value));
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(int value) {
        float r = radius();
        return r + (getWidth() - 2 * r) * value / MAX;
    }

    private int valueAt(float x) {
        float r = radius();
        float span = getWidth() - 2 * r;
        return span <= 0 ? 0 : clamp(Math.round((x - r) * MAX / span));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(radius() / 2);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(xOf(0), y, xOf(MAX), y, mPaint);
        mPaint.setColor(Color.CYAN);
        canvas.drawLine(xOf(mLeft), y, xOf(mRight), y, mPaint);
        canvas.drawCircle(xOf(mLeft), y, radius(), mPaint);
        canvas.drawCircle(xOf(mRight), y, radius(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer pin follows the finger.
                mDragLeft = Math.abs(value - mLeft) <= Math.abs(value - mRight) && value <= mRight;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mDragLeft) {
                    mLeft = Math.min(value, mRight);
                } else {
                    mRight = Math.max(value, mLeft);
                }
                invalidate();
                if (mListener != null) {
                    mListener.onRangeChangeListener(this, mLeft, mRight, getLeftPinValue(), getRightPinValue());
                }
                return true;
            default:
                return true;
        }
    }
}
