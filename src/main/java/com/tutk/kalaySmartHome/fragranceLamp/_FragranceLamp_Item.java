/*
 * Builds the fan row and then relabels its fan power text. Every override below only forwards to
 * _Fan_Item, so the row behaves exactly as the fan row, and only the access from this package
 * changes.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.fan._Fan_Item;

/**
 * List row for a fragrance lamp: the fan row, whose fan switch is the fragrance switch. It only
 * opens the setters the list uses to this package.
 */
public class _FragranceLamp_Item extends _Fan_Item {

	/**
	 * The fan row's views must already exist after super, since the label is looked up right after
	 * it.
	 */
	public _FragranceLamp_Item(Context context) {
		super(context);
		((TextView) findViewById(R.id.text_power_fan)).setText(R.string.fragrance_item_fragrance);
	}

	/**
	 * Redeclaring a protected method in this package makes it callable from the other classes
	 * here, which could not call the _Fan_Item version directly.
	 */
	@Override
	protected void setItemInfoBodyOnClickListener(View.OnClickListener l) { super.setItemInfoBodyOnClickListener(l); }
	@Override
	protected void setItemInfoBodyOnTouchListener(View.OnTouchListener l) { super.setItemInfoBodyOnTouchListener(l); }
	@Override
	protected void setIconResources(int resid) { super.setIconResources(resid); }
	@Override
	protected void setConnectionShowResources(boolean bShow, int resid) { super.setConnectionShowResources(bShow, resid); }
	@Override
	protected void setCbxShow(boolean bShow) { super.setCbxShow(bShow); }
	@Override
	protected void setCbxChecked(boolean isChecked) { super.setCbxChecked(isChecked); }
	@Override
	protected void setCbxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) { super.setCbxOnCheckedChangeListener(l); }
	@Override
	protected void setCbxOnTouchListener(View.OnTouchListener l) { super.setCbxOnTouchListener(l); }
	/**
	 * On this row the fan switch stands for the fragrance switch, so this shows or hides the
	 * fragrance control.
	 */
	@Override
	protected void setFanShow(boolean bShow) { super.setFanShow(bShow); }
	@Override
	protected void setLightShow(boolean bShow) { super.setLightShow(bShow); }
	@Override
	protected void setImgPowerLightOnClickListener(View.OnClickListener l) { super.setImgPowerLightOnClickListener(l); }
	/**
	 * The fan power image is the fragrance power here; the light image keeps its own listener and
	 * background.
	 */
	@Override
	protected void setImgPowerFanOnClickListener(View.OnClickListener l) { super.setImgPowerFanOnClickListener(l); }
	@Override
	protected void setImgPowerLightBackgroundResource(int resid) { super.setImgPowerLightBackgroundResource(resid); }
	@Override
	protected void setImgPowerFanBackgroundResource(int resid) { super.setImgPowerFanBackgroundResource(resid); }
	@Override
	protected void setImgRefreshShow(boolean bShow) { super.setImgRefreshShow(bShow); }
	@Override
	protected void setImgRefreshOnClickListener(View.OnClickListener l) { super.setImgRefreshOnClickListener(l); }
	@Override
	protected void setTitleStatusInfoString(String title, String status, String info) { super.setTitleStatusInfoString(title, status, info); }
}
