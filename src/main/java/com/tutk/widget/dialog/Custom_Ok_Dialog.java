/*
 * Builds a one-button message dialog from ok_dialog, with an optional title and message. Pressing
 * the button reports to one registered DialogListener and then dismisses the dialog. The second
 * constructor lets the caller choose the value that is reported.
 */
package com.tutk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class Custom_Ok_Dialog extends AlertDialog {

	private DialogListener dialogListener;
	private Context mContext;
	public Custom_Ok_Dialog(Context context,String titleText,String contentText,String buttonText) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.ok_dialog, null);
	    setView(layout);
	    
	    TextView tvTitle = (TextView) layout.findViewById(R.id.txtTitle);
	    TextView tvText = (TextView) layout.findViewById(R.id.tvText);
	    Button btnSingle = (Button) layout.findViewById(R.id.btnSingle);
	    // A null or empty title hides the title view.
	    if (TextUtils.isEmpty(titleText)) {
	    	tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
		    tvTitle.setText(titleText);
		}
	    // The message view is hidden the same way, whereas the request constructor always shows
	    // it.
	    if (TextUtils.isEmpty(contentText)) {
	    	tvText.setVisibility(View.GONE);
		} else {
			tvText.setVisibility(View.VISIBLE);
			tvText.setText(contentText);
		}
	    
	    btnSingle.setText(buttonText);
	    btnSingle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogListener!=null) {
					// This constructor always reports -1.
					dialogListener.click(-1);
				}
				dismiss();
			}
		});
	}

	
	/**
	 * @param request
	 * 取request确定返回类别
	 */
	public Custom_Ok_Dialog(Context context,String titleText,String contentText,String buttonText,final int request) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.ok_dialog, null);
	    setView(layout);
	    
	    TextView tvTitle = (TextView) layout.findViewById(R.id.txtTitle);
	    TextView tvText = (TextView) layout.findViewById(R.id.tvText);
	    Button btnSingle = (Button) layout.findViewById(R.id.btnSingle);
	    if (TextUtils.isEmpty(titleText)) {
	    	tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
		    tvTitle.setText(titleText);
		}
	    // The content view is set even when the text is empty, so it is not hidden here.
	    tvText.setText(contentText);
	    btnSingle.setText(buttonText);
	    btnSingle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogListener!=null) {
					// The request given at construction is passed back, so one listener can tell
					// which dialog was answered.
					dialogListener.click(request);
				}
				// The dialog is dismissed whether or not a listener is registered.
				dismiss();
			}
		});
	}
	
	/**
	 * Only one listener is kept, and a later call replaces the earlier one.
	 */
	public void registDialogListener(DialogListener listener){
		dialogListener = listener;
	}

	public interface DialogListener{
		public void click(int result);
	}
}
