/*
 * Base activity that replaces the action bar with a custom title bar. The bar has left and right
 * image and text buttons, all hidden at start. It also provides helpers for progress and alert
 * dialogs. Subclasses set mstrTitle before calling super.onCreate, then show and wire the bar
 * buttons through the show and setShow methods. The progress dialog is shown and hidden on the UI
 * thread, optionally with a Timer that hides it after a delay. ActyIsRun, updated in onResume and
 * onPause, decides whether a show request is honored.
 */
package com.tutk.SmartHome;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;

import java.util.Timer;
import java.util.TimerTask;

public class GiSherlockActivity extends SherlockActivity {
	protected ImageButton imgbtn_bar_left;
	protected ImageButton imgbtn_bar_right;
	protected TextView title;

	protected String mstrTitle;

    protected TextView txt_bar_left;
    protected TextView txt_bar_right;

	public boolean isGoMain=false;
	protected ProgressDialog progressDialog;
	protected ProgressDialog mDialog;
	/**
	 * Marker resid for showLeftImageButton and showRightImageButton that means "keep the current
	 * background".
	 */
	protected int NULLNUMBER=5566;

    /**
     * Timer that auto-hides the progress dialog. It is replaced on each timed show and cancelled
     * when the dialog is hidden.
     */
    protected Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(R.layout.actionbar_gi_title);
		// The title is read from mstrTitle only here, so a later change needs title.setText.
		title=(TextView) findViewById(R.id.txt_bar_title);
		if(title!=null)
			title.setText(mstrTitle);
		imgbtn_bar_left=(ImageButton) findViewById(R.id.imgbtn_bar_left);
		// All bar buttons start hidden; subclasses make the ones they need visible.
		imgbtn_bar_left.setVisibility(View.INVISIBLE);
		imgbtn_bar_right=(ImageButton) findViewById(R.id.imgbtn_bar_right);
		imgbtn_bar_right.setVisibility(View.INVISIBLE);
		//default icon
		imgbtn_bar_right.setBackgroundResource(R.drawable.btn_title_ok_switch);

        txt_bar_left=(TextView) findViewById(R.id.txt_bar_left);
        txt_bar_left.setVisibility(View.INVISIBLE);

        txt_bar_right=(TextView) findViewById(R.id.txt_bar_right);
        txt_bar_right.setVisibility(View.INVISIBLE);

		// Created once here and reused by showProgressDialog and dismissProgressDialog.
		progressDialog=new ProgressDialog(GiSherlockActivity.this);
	}

    protected void showProgressDialog(boolean show, long timeoutDelay) {

        // With show true and a positive delay, any earlier timer is cancelled and a hide is
        // scheduled after timeoutDelay ms. For example, (true, 10000) shows the dialog now and
        // hides it 10 s later unless it is dismissed first.
        if( show && timeoutDelay > 0) {
            if(mTimer != null) mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; showProgressDialog(false) moves the work to the UI
                    // thread itself.
                    showProgressDialog(false);
                }
            }, timeoutDelay);
        }

        showProgressDialog(show);
    }

    public boolean ActyIsRun=false;
    @Override
    protected void onResume ()
    {

        super.onResume();
        ActyIsRun=true;
    }

    @Override
    protected void onPause ()
    {
        super.onPause();
        ActyIsRun=false;
    }
    protected void showProgressDialog(final boolean show) {
        // While the activity is paused, show requests are dropped.
        if(ActyIsRun || !show) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        if (show) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        } else {
                            if (progressDialog.isShowing()) {
                                // The pending auto-hide timer is cancelled only when the dialog is
                                // actually showing.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            });
        }
    }

	/**
	 * Unlike showProgressDialog(false), this runs on the caller's thread and cancels the timer
	 * even if the dialog is not showing.
	 */
	protected void dismissProgressDialog() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if(progressDialog!=null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

    protected void showLeftButton(boolean bShow, View.OnClickListener onclickListener, String s)
    {
        if(txt_bar_left != null)
        {
            txt_bar_left.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
            // With a null listener only the visibility changes; the text and listener are left as
            // they were.
            if(onclickListener != null)
            {
                txt_bar_left.setText(s);
                txt_bar_left.setOnClickListener(onclickListener);
            }
        }
    }

    protected void setRightTxtColor(final int color)
    {
        if(txt_bar_right != null)
        {

            // post runs the color change on the view's UI thread, so this may be called from any
            // thread.
            txt_bar_right.post(new Runnable() {
                public void run() {

                    txt_bar_right.setTextColor(color);
                }
            });
        }
    }

    protected void showRightButton(boolean bShow, View.OnClickListener onclickListener, String s)
    {
        if(txt_bar_right != null)
        {
            txt_bar_right.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
            if(onclickListener != null)
            {
                txt_bar_right.setText(s);
                txt_bar_right.setOnClickListener(onclickListener);
            }
        }
    }
    protected void setShowRightButton(boolean bShow)
    {
        if(txt_bar_right != null)
        {
            // Unlike showRightButton, hiding here uses GONE, so the view takes no layout space.
            if(bShow){
                txt_bar_right.setVisibility(View.VISIBLE);
            }else{
                txt_bar_right.setVisibility(View.GONE);
            }
        }
    }
    protected void setShowLeftButton(boolean bShow)
    {
        if(txt_bar_left != null)
        {
            if(bShow){
                txt_bar_left.setVisibility(View.VISIBLE);
            }else{
                txt_bar_left.setVisibility(View.GONE);
            }
        }
    }
    protected void setShowLeftImageButton(boolean bShow)
    {
        if(imgbtn_bar_left != null)
        {
            if(bShow){
                imgbtn_bar_left.setVisibility(View.VISIBLE);
            }else{
                imgbtn_bar_left.setVisibility(View.GONE);
            }
        }
    }
    protected void setShowRightImageButton(boolean bShow)
    {
        if(imgbtn_bar_right != null)
        {
            if(bShow){
                imgbtn_bar_right.setVisibility(View.VISIBLE);
            }else{
                imgbtn_bar_right.setVisibility(View.GONE);
            }
        }
    }

	protected void showLeftImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_left != null)
		{
			imgbtn_bar_left.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
			if(onclickListener != null)
			{
				imgbtn_bar_left.setOnClickListener(onclickListener);
			}
			if(resid != NULLNUMBER)
			{
				imgbtn_bar_left.setBackgroundResource(resid);
			}
		}
	}

	protected void showRightImageButton(boolean bShow, View.OnClickListener onclickListener, int resid)
	{
		if(imgbtn_bar_right != null)
		{
			// Visibility is always applied. The listener is set only when non-null, and the
			// background only when resid differs from NULLNUMBER.
			imgbtn_bar_right.setVisibility(bShow ? View.VISIBLE: View.INVISIBLE);
			if(onclickListener != null)
			{
				imgbtn_bar_right.setOnClickListener(onclickListener);
			}
			if(resid != NULLNUMBER)
			{
				imgbtn_bar_right.setBackgroundResource(resid);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	protected void doTransitionBack() {
		this.finish();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	protected void doTransitionNext() {
	}

	/**
	 * Shows the dialog at once with a positive button that only closes it, centers the message,
	 * and returns the builder.
	 */
	protected AlertDialog.Builder showDialog(Context context, CharSequence title, CharSequence message, CharSequence btnTitle){
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
    	// show() creates the dialog, so the message view can only be looked up after this call.
    	TextView messageView = (TextView)dlgBuilder.show().findViewById(android.R.id.message);
    	if(messageView!= null){
    	    messageView.setGravity(Gravity.CENTER_HORIZONTAL);
    	}
    	
    	return dlgBuilder;
	}

	public void showDialogDevicePushToClient(final Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {

		// Builds the dialog on the UI thread, so this may be called from any thread. OK opens
		// ActivityDevicesMain_Gi with CLEAR_TOP; Cancel just closes the dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

				TextView rootText = new TextView(context);
				// Converts 10 dp side padding and 20 dp top and bottom padding to pixels for the
				// current screen density.
				rootText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
				rootText.setTextSize(20);
				rootText.setText(message);

				dlgBuilder.setView(rootText);
				dlgBuilder.setTitle(title);

				dlgBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent browserIntent = new Intent(context, ActivityDevicesMain_Gi.class);
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(browserIntent);
					}
				});

				dlgBuilder.setNegativeButton(context.getString(R.string.cancel), null);

				dlgBuilder.show();
			}
		});
	}
	
	/**
	 * Any earlier message dialog is dismissed first, so only one is shown; the new one cannot be
	 * cancelled by the user.
	 */
	protected void showDialogMessage(String text){
		disDialogMessage();
		mDialog = new ProgressDialog(this);
        mDialog.setMessage(text);
        mDialog.setCancelable(false);
        mDialog.show();
	}
	
	protected void disDialogMessage(){
		// mDialog is set to null only when it was showing; a dialog that exists but is hidden
		// keeps its reference.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog= null;
		}
	}
}
