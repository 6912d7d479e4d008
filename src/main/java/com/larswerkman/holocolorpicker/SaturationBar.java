/*
 * Draws a horizontal bar whose gradient runs from white to the UI colour, with a round pointer at
 * the current saturation, and turns touches into a new saturation. onDraw and onTouchEvent use the
 * same inset of half the view height at each end, so drawing and touch map between x and
 * saturation the same way. The setters only store the value and redraw, while each down, move or
 * up event clamps the touch to 0..1, redraws and reports to the listener.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal saturation bar from white (0) to the UI colour (1) with a pointer. Touching or
 * dragging moves the pointer; the listener gets the saturation in percent, with touchFinished 1
 * on release and 0 before.
 */
public class SaturationBar extends View {

	public interface OnSaturationChangedListener {
		void onSaturationPointer(int saturation, int touchFinished);
	}

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int uiColor = Color.RED;
	private float saturation = 1;
	private OnSaturationChangedListener listener;

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
		this.listener = listener;
	}

	/** The colour at full saturation. */
	public void setUiColor(int color) {
		uiColor = color;
		invalidate();
	}

	/** Saturation from 0 to 1. */
	public void setSaturation(float saturation) {
		this.saturation = saturation;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (240 * d), widthMeasureSpec), resolveSize((int) (40 * d), heightMeasureSpec));
	}

	private float pad() {
		return getHeight() / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = pad(), cy = getHeight() / 2f;
		barPaint.setShader(new LinearGradient(pad, 0, getWidth() - pad, 0, Color.WHITE, uiColor, Shader.TileMode.CLAMP));
		canvas.drawRect(pad, cy - pad / 4, getWidth() - pad, cy + pad / 4, barPaint);
		// Saturation maps linearly onto the bar between the insets: with width 480 and height 80,
		// pad is 40, so saturation 0.5 puts the pointer at 40 + 0.5 × 400 = 240.
		float x = pad + saturation * (getWidth() - 2 * pad);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(x, cy, pad * 0.8f, paint);
		float[] hsv = new float[3];
		Color.colorToHSV(uiColor, hsv);
		// The inner disc keeps the UI colour's hue and value with the current saturation swapped
		// in.
		hsv[1] = saturation;
		paint.setColor(Color.HSVToColor(hsv));
		canvas.drawCircle(x, cy, pad * 0.6f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Other actions, such as cancel, are consumed without changing the saturation or calling
		// the listener.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
			return true;
		// Stops a scrolling parent from taking the drag away from the bar.
		getParent().requestDisallowInterceptTouchEvent(true);
		float pad = pad();
		// The inverse of the drawing map, clamped so touches past either end give 0 or 1: with pad
		// 40 and width 480, x = 140 gives (140 − 40) / 400 = 0.25.
		saturation = Math.max(0, Math.min(1, (event.getX() - pad) / (getWidth() - 2 * pad)));
		invalidate();
		if (listener != null)
			listener.onSaturationPointer(Math.round(saturation * 100), action == MotionEvent.ACTION_UP ? 1 : 0);
		return true;
	}
}
