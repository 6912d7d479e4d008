/* Stand-in for general.ThreadTPNS, TUTK's push-notification (TPNS) registration of a device; no network. */
package general;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the phone for the pushes of one device UID: records, in the shared preferences
 * "ThreadTPNS" under the UID, the push channel, the phone's push registration id and the two
 * codes the caller gave, instead of telling the push server.
 */
public class ThreadTPNS extends Thread {

	/** Register through Baidu's push channel instead of GCM. */
	public static boolean mSupportBaidu = false;

	private final Context mContext;
	private final String mUid;
	private final int mCode1;
	private final int mCode2;

	public ThreadTPNS(Context context, String uid, int code1, int code2) {
		mContext = context;
		mUid = uid;
		mCode1 = code1;
		mCode2 = code2;
	}

	@Override
	public void run() {
		String record = (mSupportBaidu ? "baidu" : "gcm") + "," + GCMRegistrar.getRegistrationId(mContext) + "," + mCode1 + "," + mCode2;
		mContext.getSharedPreferences("ThreadTPNS", Context.MODE_PRIVATE).edit().putString(mUid, record).apply();
	}
}
