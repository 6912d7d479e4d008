/*
 * Shows the dialog_add_device layout in a custom-styled dialog whose window is stretched to match
 * its parent in both directions.
 */
package com.tutk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;

import com.tutk.SmartHome.R;

public class Dialog_Add_Device extends Dialog {

	
	public Dialog_Add_Device(Context context) {
		super(context, R.style.ThemeDialogCustomFullScreen);
		setContentView(R.layout.dialog_add_device);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
