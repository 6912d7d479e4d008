package com.tutk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to log.txt in the app's files directory (set by init).
 */
public class LogToFileUtils {

	private static File mLogFile;

	public static void init(Context context) {
		mLogFile = new File(context.getFilesDir(), "log.txt");
	}

	/** Does nothing before init. */
	public static synchronized void write(Object msg) {
		if (mLogFile == null)
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try {
			FileWriter writer = new FileWriter(mLogFile, true);
			writer.write(time + " " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
