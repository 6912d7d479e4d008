/*
 * Keeps one tracked progress dialog in a static field: each show call dismisses the tracked dialog
 * before building and showing a new one. The timed variant adds a java.util.Timer that dismisses
 * that dialog after the delay. dismiss clears the static dialog and timer only when called on the
 * tracked dialog, under the same class lock the show methods use.
 */
package com.tutk.kalaySmartHome;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class IOTCProgressDialog extends ProgressDialog {
    private static IOTCProgressDialog instance = null;
    private static Timer mTimer = null;

    public IOTCProgressDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch event reaching this handler, marking it consumed.
        return true;
    }

    /**
     * Dismissing the old dialog first also clears instance and its timer through dismiss.
     * cancelable sets both back-key cancelling and cancelling on outside touch.
     */
    public static synchronized IOTCProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new IOTCProgressDialog(context);
        if (message != null)
            instance.setMessage(message);
        if (title != null) {
            TextView tv = new TextView(context);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(16);
            tv.setText(title);
            instance.setCustomTitle(tv);
        }
        instance.setCanceledOnTouchOutside(cancelable);
        instance.setCancelable(cancelable);
        instance.setIndeterminate(indeterminate);
        instance.show();

        return instance;
    }

    public static synchronized IOTCProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, long timeoutDelay) {
        cancelTimer();
        show(context, title, message, indeterminate, cancelable);
        // Captures this exact dialog, so the timer dismisses it even if a later show replaces
        // instance; the instance check in dismiss then leaves the newer dialog and its timer
        // alone.
        final IOTCProgressDialog dialog = instance;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread.
                dialog.dismiss();
            }
        }, timeoutDelay);
        return instance;
    }

    private static void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismiss() {
        synchronized (IOTCProgressDialog.class) {
            // Only the tracked dialog clears the shared timer and instance; super.dismiss runs for
            // every dialog, outside the lock.
            if (instance == this) {
                cancelTimer();
                instance = null;
            }
        }
        super.dismiss();
    }
}
