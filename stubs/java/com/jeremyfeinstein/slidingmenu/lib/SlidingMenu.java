/* Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu panel behind the content: opening slides the content to the right until only the
 * behind offset of it shows, revealing the menu on the left, with a shadow on the content's edge
 * and the menu faded by the fade degree while it is partly covered. While the menu is open a tap
 * on the content closes it. The content is never dragged (the only touch mode is NONE).
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private float mFadeDegree;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private boolean mOpen;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return mOpen;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (mOpen && ev.getAction() == MotionEvent.ACTION_UP)
					toggle();
				return mOpen;
			}
		};
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
	}

	public void setMode(int mode) {
		// LEFT is the only mode: the menu is on the left.
	}

	public void setTouchModeAbove(int mode) {
		// NONE is the only mode: the content is not dragged open.
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** The width of content that stays in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	/** Moves the activity's content into this view and puts this view in its place (SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		toggle(true);
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle(boolean animate) {
		mOpen = !mOpen;
		float to = mOpen ? getWidth() - mBehindOffset : 0;
		if (!animate) {
			setOffset(to);
			return;
		}
		ValueAnimator anim = ValueAnimator.ofFloat(mAbove.getTranslationX(), to);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		anim.start();
	}

	private void setOffset(float x) {
		mAbove.setTranslationX(x);
		mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		mBehind.setAlpha(1 - mFadeDegree * (1 - x / (getWidth() - mBehindOffset)));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) mAbove.getTranslationX();
		if (mShadow != null && x > 0) {
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}
}
