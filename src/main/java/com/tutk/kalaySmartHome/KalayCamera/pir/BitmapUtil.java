package com.tutk.kalaySmartHome.KalayCamera.pir;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the image file at path, halving its size while it stays at least width by height.
	 * A width of 0 (a view not yet laid out) decodes at full size. Returns null if the file is not
	 * an image.
	 */
	public static Bitmap getLoacalBitmapNoCircular(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
