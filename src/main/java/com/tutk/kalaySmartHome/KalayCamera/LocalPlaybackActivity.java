/*
 * Builds a full-screen video player in code, titled with the file name, with a back button that
 * closes the screen.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.io.File;

/**
 * Plays the video at "position" in the "videos" list the gallery sends.
 */
public class LocalPlaybackActivity extends GiSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Both extras are required; a missing list or an out-of-range position fails here.
		String path = bundle.getStringArrayList("videos").get(bundle.getInt("position"));
		title.setText(new File(path).getName());
		showLeftImageButton(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_n);

		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(path);
		setContentView(video);
		// Playback starts at once; the MediaController supplies pause and seek controls.
		video.start();
	}
}
