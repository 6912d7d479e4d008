/*
 * Holds one smart device's identity and connection state, and drives its connection through an
 * IOTCHomeAutomationCtrl, acting as that controller's ConnectionObserver. connect, reConnect and
 * disconnect move mConnStatus between DevDisconnected, DevConnecting and DevConnected, and tell
 * listener after each change. Controller callbacks (connect results, timeouts, session checks)
 * update the same fields, and read/write callbacks pass raw data on to listener. initWithDb must
 * run before connect, since it creates the controller and sets mConnStatus. Firmware version
 * strings use "0.0.0" to mean no data.
 */
package com.tutk.smarthome.dev;

import android.os.Handler;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;

public class SmartDevBase implements ConnectionObserver{

	private static final String built_Year = "15", built_Month = "7", built_Day = "17";
    public final static String SMARTDEV_BUILD_DATE = "0." + built_Day + "." + built_Month + "." + built_Year;
    public static final String DEFAULT_VERSION = "0.0.0";
	public static final String TAG = "SmartDevBase";
    public static final boolean bEnableOutSourcingLimitionMechanism = false;


    // force disconnect in 5 minutes
    private final static int DEF_ForceDisconnectTimeInMins = 5;
    private Handler mHandlerAutoDisconnectIn5Mins = new Handler();
    /**
     * Disconnects the device, then removes any further posts of itself from the handler so queued
     * copies do not run again.
     */
    private Runnable mRunnableAutoDisconnectIn5Mins = new Runnable() {
		@Override public void run() {
			Glog.D(TAG, "==== onForceDisconnect_OutSourcing ==== UID:"+mstrUid);
			disconnect();

			mHandlerAutoDisconnectIn5Mins.removeCallbacks(this);
        }
    };

	public String mstrUid;
    public ClassCode musClassCode;
	public String mstrProdName;
	public String mstrName;
	public String mstrPwd;
	public String mstrChangeOldPwd;
	public String mstrChangeNewPwd;
	public int mnSmartLoc;


	public boolean mIsOnline;
	public DevConnStatus mConnStatus;
	public int mLastIotcErrCode;
	public boolean isPassWordError = false;

    // Framework related
	public IRegisterSmartDevListener listener;
	public IOTCHomeAutomationCtrl mIotcHACtrl;
	/**
	 * Thread started by disconnect to close the session; connect waits for it so a new session is
	 * not opened while the old one is still closing.
	 */
	private Thread mTeardownThread;

    public static final String getSmartDeviceFrameworkVersion() { return SMARTDEV_BUILD_DATE; }

	/**
	 * Sets up a blank device of unknown class, with default password and location -1, through
	 * initWithDb, which also creates a fresh controller.
	 */
	public void init() {
        initWithDb("", ClassCode.UNKNOWN, "", "", "888888", -1);
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;
	}

	/**
	 * Replaces mIotcHACtrl with a new controller, so any controller set up before this call is no
	 * longer used.
	 */
	public void initWithDb(String strUid, ClassCode uClassCode, String strProdName, String strName,	String strPwd, int nSmartLocId) {
		mstrUid = strUid;
		musClassCode = uClassCode;
		mstrProdName = strProdName;
		mstrName = strName;
		mstrPwd = strPwd;
		mnSmartLoc = nSmartLocId;

		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;

        mIotcHACtrl = new IOTCHomeAutomationCtrl();

        String strMsg = "---SmartDevBase initWithDb - " +
                        "SmartDevice.framework version: " + IOTCHomeAutomationCtrl.getSmartDeviceFrameworkVersion();
        Glog.D(TAG, strMsg);

    }


	/**
	 * If the device is already connected or connecting, this only logs, so repeated calls do not
	 * start parallel connects. The outcome arrives later through didFinishIOTCConnect and
	 * didFinishRDTConnect.
	 */
	public void connect(final int time_in_ms)
	{
		Glog.E(TAG, "UID:"+mstrUid + "connect with TimeOut:"+time_in_ms);
		if(mConnStatus.equals(DevConnStatus.DevConnected))
		{
			Glog.E(TAG, "UID:"+mstrUid + "connect------>is connected");
		}else if(mConnStatus.equals(DevConnStatus.DevConnecting)){
			Glog.E(TAG, "UID:"+mstrUid + "connect------>is connecting");

		}else {
			mConnStatus = DevConnStatus.DevConnecting;
			mLastIotcErrCode = 0;
			if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
			
			// Copied to a final local so the worker thread joins the teardown that is running now,
			// even if disconnect later replaces mTeardownThread.
			final Thread teardown = mTeardownThread;
			if(teardown != null && teardown.isAlive()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							teardown.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// SmartDevBase.this is needed because inside the Runnable, this is the
						// Runnable, not the observer.
						mIotcHACtrl.connect(mstrUid, time_in_ms, SmartDevBase.this, true);
					}
				}).start();
			} else
				mIotcHACtrl.connect(mstrUid, time_in_ms, this, true);

		}

		
	}

	/**
	 * When not connected, this starts a connect even if one is already in progress, unlike
	 * connect. When connected, it reports DevConnecting at once, then disconnects and reconnects
	 * on a worker thread.
	 */
	public void reConnect(final int time_in_ms) {
		Glog.D(TAG, "UID:"+mstrUid + "disconnect");
		if(mConnStatus!=DevConnStatus.DevConnected)
		{
			mConnStatus = DevConnStatus.DevConnecting;
			mLastIotcErrCode = 0;
			if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);

			mIotcHACtrl.connect(mstrUid, time_in_ms, SmartDevBase.this, true);

		}else {
			mIsOnline = false;
			mConnStatus = DevConnStatus.DevConnecting;
			mLastIotcErrCode = 0;
			if(listener != null)listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					mIotcHACtrl.disconnect(mstrUid);
					try {
						// Leaves 300 ms between the controller's disconnect and the new connect.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mIotcHACtrl.connect(mstrUid, time_in_ms, SmartDevBase.this, true);
				}
			}).start();
			
		}

	}

	/**
	 * Acts only when connected; a connect still in progress is not cancelled. State and listener
	 * are updated before the controller actually disconnects.
	 */
	public void disconnect() {
		Glog.D(TAG, "UID:"+mstrUid + "disconnect");

		if(mConnStatus != DevConnStatus.DevConnected){
			Glog.D(TAG, "UID:"+mstrUid + "disconnect----->is disconnected");

		}else {
			mIsOnline = false;
			mConnStatus = DevConnStatus.DevDisconnected;
			if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);	

			mTeardownThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mIotcHACtrl.disconnect(mstrUid);
				}
			});
			mTeardownThread.start();
		}


	}

    /**
     * Unlike disconnect, this runs whatever the current state is, calls the controller on the
     * caller's thread and reports DevConntPwdError. It does not set isPassWordError.
     */
    public void disconnect_pwd_err() {
        Glog.D(TAG, "UID:"+mstrUid + "disconnect_pwd_err");

        mIotcHACtrl.disconnect(mstrUid);
        mIsOnline = false;

        mConnStatus = DevConnStatus.DevConntPwdError;
        if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
    }

	/**
	 * Keeps mLastIotcErrCode as it is, whereas the no-argument timeoutIOTCConnect resets it to 0.
	 */
	public void timeoutIOTCConnect(Object theTimer) {
		Glog.D(TAG, "UID:"+mstrUid + "timeoutIOTCConnect");

		mConnStatus = DevConnStatus.DevDisconnected;
		if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	private String GGTAG = "DevTrace";
	@Override
	public void didFinishIOTCConnect(String strUid, int sessionID) {
		Glog.D(TAG, "UID:"+mstrUid + ",didFinishIOTCConnect SID:" + sessionID);
		Glog.D(GGTAG, "UID:"+mstrUid + ",didFinishIOTCConnect SID:" + sessionID);
		// A negative session ID is an error code and is stored for listener. A valid ID changes
		// nothing here; the state becomes connected only in didFinishRDTConnect.
		if(sessionID < 0) {
			mConnStatus = DevConnStatus.DevDisconnected;
			mLastIotcErrCode = sessionID;
			if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
		}
	}


	public void timeoutRDTConnect(Object theTimer) {
		Glog.D(TAG, "UID:"+mstrUid + "timeoutRDTConnect");
		mConnStatus = DevConnStatus.DevDisconnected;
		if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

	/**
	 * Reports with the callback's strUid, not mstrUid.
	 */
	@Override
	public void didFinishRDTConnect(String strUid, int channelID, int sessionID) {
		Glog.D(TAG, "UID:"+mstrUid + "didFinishRDTConnect idRDT:" + channelID);
		mIsOnline = true;
		mConnStatus = DevConnStatus.DevConnected;
		if(listener != null) listener.connectionStatusChanged(strUid, mConnStatus, mLastIotcErrCode);
	}

	/**
	 * Acts only on a valid session with a negative check result, and only IOTC code -23 triggers a
	 * new connection. For example, IOTCSessionCheck -23 with status DevConnected calls
	 * reConnect(12000); other negative codes are only logged.
	 */
	@Override
	public void onUpdateSessionCheck(String strUid, int sessionID, int IOTCSessionCheck, int RDTSessionCheck, Object pObserver) {

		if (sessionID >= 0) {
			if (IOTCSessionCheck < 0 || RDTSessionCheck < 0) {
                Glog.D(TAG, "IOTCSessionCheck-->" + IOTCSessionCheck + ", RDTSessionCheck-->" + RDTSessionCheck);
				Glog.D(GGTAG, "IOTCSessionCheck-->"+IOTCSessionCheck+", RDTSessionCheck-->"+RDTSessionCheck);
				switch (IOTCSessionCheck) {
					case -23:
                        // remote side timed out: drop the session and connect again. reConnect()
						// tears a connected session down before it connects, off this thread; a
						// device not connected is only connected, as connect() allows.
						if (mConnStatus == DevConnStatus.DevConnected)
							reConnect(12000);
						else
							connect(12000);
                        break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * read_buff must hold at least 7 bytes, because byte 6 is read for the extra log. Listener
	 * gets both nLength and the buffer's full length.
	 */
	@Override
	public void onReadFromRDTChannel(String strUid, int channelID, int nLength, byte[] read_buff) {
		Glog.D(TAG, "UID:"+mstrUid +" ,onReadFromRDTChannel...");
		Glog.E(TAG, "UID:"+mstrUid + "---onReadFromRDTChannel...---read_buff:"+BluetoothUtils.byteArray2HexStr(read_buff));

		// log the reply to GetDeviceVersion
		if(read_buff[6] == 0x1D)//GetDeviceVersionReply = 0x1d;
			Glog.E(GGTAG, "UID:"+mstrUid +" ,GetDeviceVersion,onReadFromRDTChannel...read_buff:"+Glog.getGianni_byteString(read_buff));

		if(listener != null) listener.didCompleteReadData(strUid, channelID, nLength, read_buff.length, read_buff);
	}

	@Override
	public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int channelID, int nLength, byte[] write_buff) {
		Glog.D(TAG, "UID:"+mstrUid + "onWriteToRDTChannel...");
		Glog.E(TAG, "UID:"+mstrUid + "---onWriteToRDTChannel...---write_buff:"+BluetoothUtils.byteArray2HexStr(write_buff));

		if(listener != null) listener.didCompleteWriteData(nRDT_WriteRetVal, strUid, channelID, nLength, write_buff.length, write_buff);
	}


	/**
	 * Sent through the controller for this device's UID; any reply comes back through
	 * onReadFromRDTChannel.
	 */
	public  void cmd7ClientAuthentication(String strPassword) {
		mIotcHACtrl.hacmd_ClientAuthentication(mstrUid,strPassword);
	}

	public  void cmd8ChangePassword(String strOldPassword, String strNewPassword) {
		mIotcHACtrl.hacmd_ChangePassword(mstrUid,strOldPassword, strNewPassword);
	}


	/**
	 * No-argument timeout from the observer interface; it marks the device disconnected and clears
	 * the error code to 0.
	 */
	@Override
	public void timeoutIOTCConnect() {
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;
		if(listener != null) listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
	}

    /**
     * Leaves the state unchanged; only the overload that takes an Object marks the device
     * disconnected.
     */
    @Override
    public void timeoutRDTConnect() {

    }

    /**
     * "0.0.0" is the marker for "version not known", which hasFWVersionData and
     * hasLatestFWVersionData test for.
     */
    protected String mFWVersion = DEFAULT_VERSION;
    protected String mLatestFWVersion = DEFAULT_VERSION;

    public String getFWVersion() {return mFWVersion;}
    /**
     * A null or empty version becomes DEFAULT_VERSION, so this setter never stores null.
     */
    public void setFWVersion(String version) {
        if(version == null || version.isEmpty())
            version = DEFAULT_VERSION;
        mFWVersion = version;
    }

    public String getLatestFWVersion() {return mLatestFWVersion;}
    public void setLatestFWVersion(String version) {
        if(version == null || version.isEmpty())
            version = DEFAULT_VERSION;
        mLatestFWVersion = version;
    }

    public boolean hasFWVersionData() { return !getFWVersion().equals(DEFAULT_VERSION); }
    public boolean hasLatestFWVersionData() { return !getLatestFWVersion().equals(DEFAULT_VERSION); }

    /**
     * Plain string inequality, not version ordering. For example, current "1.0.3" and latest
     * "1.0.4" give true, and latest "0.0.0" gives false. "1.10" against "1.2" also gives true,
     * whichever is newer.
     */
    public boolean checkNewFWVersion() {
        if(hasFWVersionData() && hasLatestFWVersionData() &&
           !getFWVersion().equals(getLatestFWVersion()))
            return true;
        return false;
    }

}
