/*
 * Touch surface that draws nothing of its own and turns each touch into a low, medium or high
 * value for a registered OnTouchActionListener. onDraw stores the measured size, and onTouchEvent
 * compares the touch point with the view's centre to choose a quadrant and a value.
 */
package com.tutk.kalaySmartHome.fan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FanLightPowerView extends View {

    public static final String TAG = FanLightPowerView.class.getSimpleName();
    /**
     * Overwritten with half the measured width on every draw.
     */
    private int radius = 120;
    private int pathWidth = 35;
    private int width, height;
    public static final int VALUE_H = 2;
    public static final int VALUE_M = 1;
    public static final int VALUE_L = 0;
    private OnTouchActionListener mOnTouchActionListener = null;

    public FanLightPowerView(Context context) {
        super(context);
    }

    public FanLightPowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FanLightPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    	// Size is cached only here, so before the first draw width and height are 0 and every
    	// touch with positive coordinates counts as lower-right.
    	width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();

        radius = this.getMeasuredWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With no listener every event is consumed; with one, the superclass decides the return
        // value after the value is reported.
        if (mOnTouchActionListener != null){
            float x = event.getX();
            float y = event.getY();

            // For a 200x200 view, a touch at (150,180) has y > x and gives HIGH, while (180,150)
            // gives MEDIUM. Points exactly on a centre line match no case and send nothing.
            if (x > (width / 2) && y > (height / 2)) {//4象限
                if (y > x){
                    mOnTouchActionListener.onValue(VALUE_H);
                } else {
                    mOnTouchActionListener.onValue(VALUE_M);
                }

            }
            if (x > (width / 2) && y < (height / 2)) {//1象限

                mOnTouchActionListener.onValue(VALUE_M);
            }
            if (x < (width / 2) && y > (height / 2)) {//3象限
                if (y > x){
                    mOnTouchActionListener.onValue(VALUE_H);

                } else {
                    mOnTouchActionListener.onValue(VALUE_L);
                }
            }
            // The upper-left quadrant always reports LOW, and the upper-right always reports
            // MEDIUM.
            if (x < (width / 2) && y < (height / 2)) {//2象限

                mOnTouchActionListener.onValue(VALUE_L);
            }

            return super.onTouchEvent(event);
        } else {
            return true;
        }


    }

    public void setOnTouchActionListener(OnTouchActionListener listener){
        mOnTouchActionListener = listener;
    }

    public interface OnTouchActionListener{
        public void onValue(int value);
    }
}
