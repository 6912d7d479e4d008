/*
 * Turns the fan list row into a light row. The constructor hides the fan power text and adds a
 * SeekBar below the info body and to the right of the checkbox. The setImgPower methods map a
 * single power image onto the fan row's light image. The remaining overrides only forward to
 * _Fan_Item so this package can call them.
 */
package com.tutk.kalaySmartHome.lighting;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.fan._Fan_Item;

/**
 * List row for a light: the fan row with its light switch as the power image, no fan switch,
 * and a brightness bar (0 to 100) under the body.
 */
public class _Light_Item extends _Fan_Item {

	private SeekBar seekBar;

	public _Light_Item(Context context) {
		super(context);
		findViewById(R.id.text_power_fan).setVisibility(View.GONE);
		seekBar = new SeekBar(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These rules assume the fan row is a RelativeLayout holding views with these IDs.
		lp.addRule(RelativeLayout.BELOW, R.id.itemInfoBody);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.cbx);
		addView(seekBar, lp);
	}

	/**
	 * A light row has one power switch, and the fan row's light switch plays that part.
	 */
	protected void setImgPowerShow(boolean bShow) {
		setLightShow(bShow);
	}

	protected void setImgPowerBackgroundResource(int resid) {
		setImgPowerLightBackgroundResource(resid);
	}

	protected void setImgPowerOnClickListener(View.OnClickListener l) {
		setImgPowerLightOnClickListener(l);
	}

	/**
	 * The listener is attached before the progress is set, so it also receives this initial value,
	 * reported as not from the user, whenever it differs from the bar's current value.
	 */
	protected void setSeekBarProgressChangeListener(int progress, SeekBar.OnSeekBarChangeListener l) {
		seekBar.setOnSeekBarChangeListener(l);
		seekBar.setProgress(progress);
	}

	/**
	 * These overrides change no behaviour; they make the fan row's protected setters callable from
	 * this package.
	 */
	@Override
	protected void setItemInfoBodyOnClickListener(View.OnClickListener l) { super.setItemInfoBodyOnClickListener(l); }
	@Override
	protected void setItemInfoBodyOnTouchListener(View.OnTouchListener l) { super.setItemInfoBodyOnTouchListener(l); }
	@Override
	protected void setIconResources(int resid) { super.setIconResources(resid); }
	@Override
	protected void setConnectionResources(int resid) { super.setConnectionResources(resid); }
	@Override
	protected void setCbxShow(boolean bShow) { super.setCbxShow(bShow); }
	@Override
	protected void setCbxChecked(boolean isChecked) { super.setCbxChecked(isChecked); }
	@Override
	protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) { super.setCbxOnCheckedChangeListener(l); }
	@Override
	protected void setCbxOnTouchListener(View.OnTouchListener l) { super.setCbxOnTouchListener(l); }
	@Override
	protected void setImgRefreshShow(boolean bShow) { super.setImgRefreshShow(bShow); }
	@Override
	protected void setImgRefreshOnClickListener(View.OnClickListener l) { super.setImgRefreshOnClickListener(l); }
	@Override
	protected void setTitleStatusInfoString(String title, String status, String info) { super.setTitleStatusInfoString(title, status, info); }
	@Override
	protected void setImgMoreShow(boolean bShow) { super.setImgMoreShow(bShow); }
}
