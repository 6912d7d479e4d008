/*
 * Builds an image view in code for the given file, with a back button that closes the screen.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.io.File;

/**
 * Shows the photo file the gallery sends in the "filename" extra, titled with its file name.
 */
public class PhotoViewerActivity extends GiSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required; without it new File fails on the null name.
		String filename = getIntent().getExtras().getString("filename");
		title.setText(new File(filename).getName());
		showLeftImageButton(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_n);

		ImageView photo = new ImageView(this);
		// Decoded at full size; an unreadable file yields null and leaves the view empty.
		photo.setImageBitmap(BitmapFactory.decodeFile(filename));
		setContentView(photo);
	}
}
