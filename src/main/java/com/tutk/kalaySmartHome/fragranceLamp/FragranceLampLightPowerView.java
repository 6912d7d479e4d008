package com.tutk.kalaySmartHome.fragranceLamp;

import android.content.Context;
import android.util.AttributeSet;

import com.tutk.kalaySmartHome.fan.FanLightPowerView;

/**
 * The fan screen's level touch view (values 0 to 2), used by the fragrance lamp screen.
 */
public class FragranceLampLightPowerView extends FanLightPowerView {

	public FragranceLampLightPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
