package com.tutk.kalaySmartHome.KalayCamera.object;

import android.graphics.Bitmap;

/**
 * A recorded video in the gallery: file path and name, and the duration text and thumbnail
 * filled in later by the gallery's thumbnail pass.
 */
public class VideoFile {

	private String path;
	private String name;
	private String duration;
	private Bitmap image;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
