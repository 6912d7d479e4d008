/*
 * Keeps one on/off flag that onDraw turns into a track colour and a knob position. A finger lift
 * goes through performClick, which flips the flag, redraws and then notifies the listener. setOn
 * only redraws.
 */
package com.tutk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rounded on/off switch: a green track with the knob on the right when on, grey with the knob
 * on the left when off. A tap flips it and tells the listener; setOn does not.
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private boolean isOn = false;
	private OnSwitchStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 32 dp scaled by screen density, unless the parent's spec fixes the size.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (32 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(isOn ? Color.rgb(0x4C, 0xD8, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob centre sits one radius in from the chosen end, with a 2-pixel inset. Example:
		// 156 by 96 pixels gives r = 48, with the knob at x = 108 when on and x = 48 when off,
		// radius 46.
		canvas.drawCircle(isOn ? getWidth() - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		// Every touch is consumed, so a lift after any press on the view toggles it, even after a
		// drag.
		return true;
	}

	@Override
	public boolean performClick() {
		setOn(!isOn);
		if (listener != null)
			listener.onSwitchStateChange(isOn);
		return super.performClick();
	}
}
