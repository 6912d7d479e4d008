/*
 * Fills the about screen's version line from the build's version name.
 */
package com.tutk.kalaySmartHome;

import android.os.Bundle;
import android.widget.TextView;

import com.tutk.SmartHome.BuildConfig;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

/**
 * Shows the app name and version.
 */
public class AboutActivity extends GiSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_about));
		// The layout is set before findViewById, since the version TextView only exists once this
		// layout is in place.
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
	}
}
