/*
 * Holds shared string constants and a helper that broadcasts a text message as an intent extra, so
 * registered receivers can display it.
 */
package com.tutk.widget;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	    public static final String SERVER_URL = "http://192.168.0.101:8080";	    
	    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	    public static final String TAG = "GCMDemo";
	    public static final String DISPLAY_MESSAGE_ACTION = "com.sz.panamera.DISPLAY_MESSAGE";
	    public static final String EXTRA_MESSAGE = "message";
	    
	    /**
	     * Notifies UI to display a message.
	     * 
	     * @param context
	     *            application's context.
	     * @param message
	     *            message to be displayed.
	     */
	    public static void displayMessage(Context context, String message) {
	        // Receivers must filter on DISPLAY_MESSAGE_ACTION and read the text under
	        // EXTRA_MESSAGE. sendBroadcast returns without waiting for them.
	        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
	        intent.putExtra(EXTRA_MESSAGE, message);
	        context.sendBroadcast(intent);
	    }

}
