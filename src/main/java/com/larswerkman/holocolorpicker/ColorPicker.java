package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue wheel: a ring of all hues with a pointer at the current hue, and a centre disc in the
 * result colour with a ring in the circle colour around it. Dragging on the ring moves the
 * pointer; on release the listener gets the touched colour (that hue at full saturation and
 * value).
 */
public class ColorPicker extends View {

	public interface OnColorChangedListener {
		void onColorSendCmd(int color);
	}

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue = 0;
	private int resultColor = Color.RED;
	private int circleColor = Color.GRAY;
	private boolean dragging = false;
	private OnColorChangedListener listener;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** Hue in degrees, 0 to 360. */
	public void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	public void setResultColor(int color) {
		resultColor = color;
		invalidate();
	}

	public void setCircleColor(int color) {
		circleColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (240 * getResources().getDisplayMetrics().density);
		size = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int[] colors = new int[7];
		for (int i = 0; i < 7; i++)
			colors[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
		ringPaint.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
		ringPaint.setStrokeWidth(radius() / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		canvas.drawCircle(cx, cy, r, ringPaint);

		// The angle runs clockwise from the right, the same way the touch angle is read.
		double a = Math.toRadians(hue);
		float px = cx + (float) (r * Math.cos(a)), py = cy + (float) (r * Math.sin(a));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(px, py, r / 6, paint);
		paint.setColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
		canvas.drawCircle(px, py, r / 8, paint);

		paint.setColor(resultColor);
		canvas.drawCircle(cx, cy, r / 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 12);
		paint.setColor(circleColor);
		canvas.drawCircle(cx, cy, r / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		float r = radius();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float d = (float) Math.hypot(dx, dy);
			dragging = d > r * 0.7f && d < r * 1.3f;
			if (!dragging)
				return false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!dragging)
				return false;
			hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
			// The centre keeps the saturation and value of the result colour in the new hue.
			float[] hsv = new float[3];
			Color.colorToHSV(resultColor, hsv);
			hsv[0] = hue;
			resultColor = Color.HSVToColor(hsv);
			invalidate();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dragging = false;
				if (listener != null)
					listener.onColorSendCmd(Color.HSVToColor(new float[] { hue, 1, 1 }));
			}
			break;
		default:
			dragging = false;
			break;
		}
		return true;
	}
}
