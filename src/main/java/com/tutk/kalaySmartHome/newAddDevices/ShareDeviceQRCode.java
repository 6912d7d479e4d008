/*
 * Shows the UID passed as the "dev_uid" extra both as text and as a QR code image. onCreate wires
 * the back button to finish with RESULT_CANCELED, fills the UID label when present and then calls
 * showQRCode. That method encodes the UID with ZXing into a 200 by 200 bit matrix and paints it
 * pixel by pixel into a bitmap shown in the image view.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

public class ShareDeviceQRCode extends GiSherlockActivity {

	private Bitmap bitmapQRCODE;
	private ImageView imgView;
	private String strUid = null;
	private TextView text_uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, R.drawable.btn_back_selector);

		title.setText(getText(R.string.qr_code));
		setContentView(R.layout.activity_device_share);
		imgView = (ImageView) findViewById(R.id.imgView);
		text_uid = (TextView) findViewById(R.id.text_uid);
		strUid = getIntent().getExtras().getString("dev_uid");
		if (strUid != null) {
			text_uid.setText(strUid);
		}

		showQRCode();
	}

	private void showQRCode() {
		QRCodeWriter qrcodeWriter = new QRCodeWriter();

		try {
			int width = 200;
			int height = 200;
			BitMatrix matrix = qrcodeWriter.encode(strUid,
					BarcodeFormat.QR_CODE, width, height);
			// Frees any bitmap left from an earlier call before allocating a new one.
			if (bitmapQRCODE != null) {
				if (!bitmapQRCODE.isRecycled()) {
					bitmapQRCODE.recycle();
					bitmapQRCODE = null;
				}
			}

			// RGB_565 suffices because every pixel is painted opaque black or white.
			bitmapQRCODE = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// matrix.get takes x then y, so i walks columns and j rows; set modules become
					// black pixels.
					if (matrix.get(i, j)) {
						bitmapQRCODE.setPixel(i, j, Color.BLACK);
					} else {
						bitmapQRCODE.setPixel(i, j, Color.WHITE);
					}
				}
			}

			imgView.setImageBitmap(bitmapQRCODE);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
}
