package com.tutk.kalaySmartHome.KalayCamera;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tutk.SmartHome.R;

/**
 * A two-button confirmation dialog. Both buttons report to the one listener registered with
 * SetDialogListener and then dismiss.
 */
public class Custom_OkCancle_Dialog extends AlertDialog {

	private static OkCancelDialogListener dialogListener;

	public Custom_OkCancle_Dialog(Context context, String text) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.okcancle_dialog, null);
		setView(layout);

		TextView tvText = (TextView) layout.findViewById(R.id.tvText);
		tvText.setText(text);
		layout.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogListener != null) {
					dialogListener.ok();
				}
				dismiss();
			}
		});
		layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogListener != null) {
					dialogListener.cancel();
				}
				dismiss();
			}
		});
	}

	/**
	 * Holds one listener for all these dialogs; a later call replaces it.
	 */
	public static void SetDialogListener(OkCancelDialogListener listener) {
		dialogListener = listener;
	}

	public interface OkCancelDialogListener {
		public void ok();

		public void cancel();
	}
}
