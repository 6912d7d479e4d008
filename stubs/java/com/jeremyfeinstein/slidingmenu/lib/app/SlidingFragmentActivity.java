/* Stand-in for SlidingFragmentActivity of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not served. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity with its own sliding menu: the view given to setBehindContentView is the menu, and
 * after onCreate the menu is put around the content set with setContentView.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}
}
