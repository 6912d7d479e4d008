/*
 * Shows a text-entry dialog with an optional title, message and hint, plus two buttons. The
 * settings are stored at construction and applied in onCreate. Button presses go through
 * button_click_listener to left_button_click or right_button_click, which pass them on to the
 * On_button_click_listener the caller must register first. The left button also runs an optional
 * cancel listener afterwards.
 */
package com.tutk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class Custom_Dialog_Edit  extends AlertDialog implements DialogInterface.OnClickListener
{

	  On_button_click_listener On_button_click_listener;
	  EditText edit_tv;
	  String left_txt, right_txt,hint,content_txt,title_txt;
	  Context mContext;
	  boolean isPassword,isCancel;
	  int content_Size = 0;
	  
	  public Custom_Dialog_Edit(Context context, String title_txt,String content_txt,  String hint,
			  String left_button_txt, String right_button_txt,boolean isPassword,boolean isCancal,int content_Size) {
		super(context,R.style.ThemeDialogCustom);
		mContext  =context;
		this.title_txt = title_txt;
		this.content_txt = content_txt;
	    this.hint = hint;
	    left_txt = left_button_txt;
	    right_txt = right_button_txt;
	    this.isPassword = isPassword;
	    this.isCancel = isCancal;
	    this.content_Size = content_Size;
	    // onCreate sets dlg_edit as the content view again, and the findViewById calls there
	    // search that content.
	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.dlg_edit,null);
	    setView(layout);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_edit);
		
		TextView title_tv=(TextView) findViewById(R.id.title_tv);
		// The title and message are made visible only when non-null. Otherwise they keep the
		// layout's own visibility.
		if(title_txt!=null){
			title_tv.setVisibility(View.VISIBLE);
			title_tv.setText(title_txt);
		}
		TextView content_tv=(TextView) findViewById(R.id.content_tv);
		if(content_txt!=null){
			content_tv.setVisibility(View.VISIBLE);
			content_tv.setText(content_txt);
		}
		
		// 0 keeps the layout's text size. Any other value is applied in scaled pixels, so 18 means
		// 18sp.
		if(content_Size != 0){
			content_tv.setTextSize(content_Size);
		}
		
		edit_tv=(EditText) findViewById(R.id.edit_tv);
		if(hint!=null){
			edit_tv.setVisibility(View.VISIBLE);
			edit_tv.setHint(hint);
		}

		// Password mode masks the input. Otherwise the visible-password variation shows plain
		// text.
		if(isPassword){
			edit_tv.setInputType(InputType.TYPE_CLASS_TEXT|
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			edit_tv.setInputType(InputType.TYPE_CLASS_TEXT|
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		

		 Button left_button = (Button)findViewById(R.id.left_button);
		 left_button.setOnClickListener(button_click_listener);
		 left_button.setText(left_txt);
		 Button right_button = (Button)findViewById(R.id.right_button);
		 right_button.setOnClickListener(button_click_listener);
		 right_button.setText(right_txt);

		 // isCancel decides whether a touch outside the dialog closes it.
		 this.setCanceledOnTouchOutside(this.isCancel);
		 
	      Window dialogWindow = this.getWindow();
	       WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	      dialogWindow.setGravity(Gravity.CENTER);
	       WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕高度用
	       Display d = m.getDefaultDisplay(); // 为获取屏幕高度
	       // The window height is set to the full display height, with the content centered in it.
	       int h = (int) d.getHeight();
	       lp.height = h;
	       dialogWindow.setAttributes(lp);
	      
	}
	/**
	 * The right button hands over the entered text trimmed, so "  abc " arrives as "abc".
	 */
	private View.OnClickListener button_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.left_button:
				left_button_click(Custom_Dialog_Edit.this);
				break;
			case R.id.right_button:
				right_button_click(Custom_Dialog_Edit.this,edit_tv.getText().toString().trim());
				break;
			}
		}
	};
	/**
	 * Does nothing. Button presses arrive through button_click_listener instead.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
	
	/**
	 * This dereferences On_button_click_listener without a check, so setOn_button_click_Listener
	 * must be called before the dialog is used. Neither button closes the dialog by itself, so the
	 * listener has to dismiss it.
	 */
	public void left_button_click(DialogInterface dialog) {
		On_button_click_listener.left_click(dialog);
		if(mOn_button_cancel_listener!=null){
			mOn_button_cancel_listener.cancel();
		}
	}
	
	public void right_button_click(DialogInterface dialog, String edt_txt) {
		On_button_click_listener.right_click(dialog, edt_txt);
	}
	
	public void setOn_button_click_Listener(On_button_click_listener on_button_click_Listener) {
		  On_button_click_listener = on_button_click_Listener;
	}

	  public static interface On_button_click_listener {
		  public void left_click(DialogInterface dialog);
		  public void right_click(DialogInterface dialog, String edt_txt);
	 }
	  public static interface On_button_cancel_listener {
		  public void cancel();
	 }
	  
	  /**
	   * This listener is optional. When it is set, it runs after left_click.
	   */
	  On_button_cancel_listener mOn_button_cancel_listener = null;
	  
	  public void setOn_button_cancel_listener(On_button_cancel_listener mOn_button_cancel_listener) {
		this.mOn_button_cancel_listener = mOn_button_cancel_listener;
	}
}
