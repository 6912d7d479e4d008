package appteam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares files with other apps through a chooser.
 */
public class FileShare {

	/** The FileProvider's authority, as the manifest names it. */
	public static final String AUTHORITY = "com.tutk.SmartHome.fileprovider";

	/**
	 * Sends the files with ACTION_SEND_MULTIPLE; email, subject and text are added when not empty.
	 */
	public static void sendFiles(Context context, String email, String subject, String text, ArrayList<String> files, String mimeType, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(mimeType);
		if (email.length() > 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		}
		if (subject.length() > 0) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text.length() > 0) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String file : files) {
			uris.add(FileProvider.getUriForFile(context, AUTHORITY, new File(file)));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
