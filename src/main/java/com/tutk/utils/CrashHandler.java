package com.tutk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Uncaught-exception handler: writes the crash to the log and the log file, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler mInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String trace = Log.getStackTraceString(ex);
		Log.e("CrashHandler", "uncaught exception in " + thread.getName() + "\n" + trace);
		LogToFileUtils.write("crash in " + thread.getName() + "\n" + trace);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
