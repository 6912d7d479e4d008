/*
 * Wraps a Dialog that shows the loading layout with an animated image and, through the second
 * constructor, a message. The animation starts in the constructor, so it is already running when
 * show is called. show, dismiss and setCancelable forward to the wrapped dialog.
 */
package com.tutk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.SmartHome.R;

public class LoadingOldDialog {

	Context context;
	Dialog ad;
	ImageView mImageView;
	AnimationDrawable animationDrawable;
	TextView text_content;

	public LoadingOldDialog(Context context) {
		this.context = context;
		// createLoadingDialog sets the content first. The lines that follow replace it with the
		// loading layout again, and the views are then looked up in that replacement.
		ad = createLoadingDialog(context);
		Window window = ad.getWindow();
		window.setContentView(R.layout.loading);
		mImageView = (ImageView) window.findViewById(R.id.imageView1);
		mImageView.setImageResource(R.drawable.loading);
		// The cast requires R.drawable.loading to be an AnimationDrawable, or it throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable)mImageView.getDrawable();
		animationDrawable.start();
	}
	
	public LoadingOldDialog(Context context,String content) {
		this.context = context;
		ad = createLoadingDialog(context);
		Window window = ad.getWindow();
		window.setContentView(R.layout.loading);
		// The message needs a text_content view in the loading layout.
		text_content = (TextView) window.findViewById(R.id.text_content);
		text_content.setText(content);
		mImageView = (ImageView) window.findViewById(R.id.imageView1);
		mImageView.setImageResource(R.drawable.loading);
		animationDrawable = (AnimationDrawable) mImageView.getDrawable();
		animationDrawable.start();
	}
	
    public static Dialog createLoadingDialog(Context context) {
    	
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading, null);// 得到加载view
        // The Dialog style sets how the window looks, and the layout params fill the window.
        Dialog loadingDialog = new Dialog(context, R.style.Dialog);// 创建自定义样式dialog
        loadingDialog.setContentView(v,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,  
                LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

   }
    
    public boolean isShowing() {
		return ad.isShowing();
	}

	public void show() {
		if (ad != null) {
			Log.e("", "Loading----show***");
			ad.show();
		}
	}

	public void dismiss() {
		Log.e("", "Loading----dismiss***");
		// Dismissing happens only while the dialog is showing, so calling this twice does nothing
		// the second time.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}
	}
	
	public void setCancelable(boolean b){
		ad.setCancelable(b);
	}

}
