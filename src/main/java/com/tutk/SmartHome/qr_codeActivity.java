package com.tutk.SmartHome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.kalaySmartHome.addDevices.Activity_AddDevice_Gi;

/**
 * Reads a device's QR code ("UID", "UID/AP" or "UID/AP/APpassword") from a photo taken with the
 * camera or a picture chosen from the gallery, then opens Activity_AddDevice_Gi with it as
 * SCAN_RESULT. Whatever that screen returns, other than a cancel, is passed back to the caller.
 */
public class qr_codeActivity extends GiSherlockActivity implements View.OnClickListener {

	protected static final int REQUEST_CODE_ADD = 0;
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	private static final int REQUEST_CODE_CHOOSE_PICTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mstrTitle = getString(R.string.qr_code);
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_selector);
		setContentView(R.layout.activity_qr_code);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_choose_picture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_take_photo) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_CHOOSE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD) {
			if (resultCode != RESULT_CANCELED) {
				setResult(resultCode, data);
				finish();
			}
		} else if (resultCode == RESULT_OK && data != null) {
			String text = decode(data);
			if (text == null) {
				Toast.makeText(this, getString(R.string.qr_code_not_found), Toast.LENGTH_SHORT).show();
			} else {
				onScanned(text.trim());
			}
		}
	}

	protected void onScanned(String text) {
		Intent intent = new Intent(this, Activity_AddDevice_Gi.class);
		intent.putExtra("SCAN_RESULT", text);
		startActivityForResult(intent, REQUEST_CODE_ADD);
	}

	/**
	 * The text of the QR code in the picture of a camera or gallery answer: the camera's "data"
	 * bitmap or the picture at the answer's Uri. Null when there is no readable code.
	 */
	private String decode(Intent data) {
		try {
			Bitmap bmp = data.getParcelableExtra("data");
			if (bmp == null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new QRCodeReader().decode(image).getText();
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
