package com.tutk.kalaySmartHome.KalayCamera;

import android.content.Context;

/**
 * The one-button dialog of com.tutk.widget.dialog without a title, whose button reports its
 * request code to the one listener registered for all these dialogs with the static
 * registDialogListener (the screen in front registers itself in onResume).
 */
public class Custom_Ok_Dialog extends com.tutk.widget.dialog.Custom_Ok_Dialog {

	private static DialogListener sDialogListener;

	public Custom_Ok_Dialog(Context context, String text, String buttonText, int request) {
		super(context, null, text, buttonText, request);
		super.registDialogListener(new com.tutk.widget.dialog.Custom_Ok_Dialog.DialogListener() {
			@Override
			public void click(int result) {
				if (sDialogListener != null) {
					sDialogListener.click(result);
				}
			}
		});
	}

	/**
	 * Holds one listener for all these dialogs; a later call replaces it.
	 */
	public static void registDialogListener(DialogListener listener) {
		sDialogListener = listener;
	}

	public interface DialogListener extends com.tutk.widget.dialog.Custom_Ok_Dialog.DialogListener {
	}
}
