package general;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.kalaySmartHome.base.util.NetworkUtil;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

/**
 * Checks a device by UID and password: connects to it over IOTC, asks its class code, product
 * name and version and checks the password (RDT). A smart-home device is reported through
 * CheckRDTDevListener; an IP camera with the right password is then connected and handed to
 * CheckDevListener.getConnected. Errors go to CheckDevListener.getCheckingErr, a device that
 * cannot be reached to getRDTCheckingErr(5566, 7788, 0). Results come on the main thread, once.
 */
public class CheckDeviceAlive implements QueryDeviceObserver, IRegisterIOTCListener {

	protected Context mContext;
	private CheckDevListener mDevListener;
	private CheckRDTDevListener mRDTListener;
	private String mName;
	private String mUID;
	private String mPwd;
	/** The router the device is given during the check (EasyWiFiSetting); null for a plain check. */
	protected String mWifiSSID, mWifiPwd;
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	private IOTCHomeAutomationCtrl mCtrl = new IOTCHomeAutomationCtrl();
	private MyCamera mCamera;
	private String mProdName;
	private ClassCode mClassCode;
	private short mPassResponse;
	/** Set by the first result and by quit; later answers are dropped. */
	private boolean mDone = false;

	public CheckDeviceAlive(Context context, CheckDevListener devListener, CheckRDTDevListener rdtListener, String name, String uid, String pwd) {
		mContext = context;
		mDevListener = devListener;
		mRDTListener = rdtListener;
		mName = name;
		mUID = uid;
		mPwd = pwd;
	}

	public void startCheck() {
		if (!NetworkUtil.isWifiActive(mContext) && !NetworkUtil.isGprsActive(mContext)) {
			error(-9);
			return;
		}
		mCtrl.queryDeviceClassCodeAndProdNameAndWiFi(mUID, mPwd, 15, this, mWifiSSID, mWifiPwd);
	}

	/**
	 * Stops reporting. The camera found is disconnected unless isIntent says it goes on to another
	 * screen.
	 */
	public void quit(boolean isIntent) {
		mDone = true;
		if (mCamera != null && !isIntent) {
			mCamera.disconnect();
		}
	}

	protected void error(int code) {
		if (!mDone) {
			mDone = true;
			mDevListener.getCheckingErr(code);
		}
	}

	private void report(int c15WiFiResponse) {
		if (mDone) {
			return;
		}
		if (mWifiSSID != null && mPassResponse == 1 && c15WiFiResponse != 1) {
			error(-4);
		} else if (mClassCode != ClassCode.IP_Camera) {
			mDone = true;
			mRDTListener.getRDTDeviceCompleted(mProdName, mClassCode, mPassResponse, c15WiFiResponse, mCtrl.devVer);
		} else if (mPassResponse != 1) {
			error(-3);
		} else {
			mCamera = new MyCamera(mName, mUID, "admin", mPwd);
			mCamera.registerIOTCListener(this);
			mCamera.connect(mUID);
		}
	}

	@Override
	public void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode) {
		mProdName = strProdName;
		mClassCode = usDevClassCode;
	}

	@Override
	public void queryDevicePasswordCompleted(String strPassword, short pPassResponse) {
		mPassResponse = pPassResponse;
		// With a router to give, an accepted password is reported with the device's answer to it.
		if (pPassResponse != 1 || mWifiSSID == null) {
			report(0);
		}
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
		if (mWifiSSID != null) {
			report(c15WiFiResponse);
		}
	}

	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		notFound();
	}

	@Override
	public void queryDeviceTimeOut() {
		notFound();
	}

	private void notFound() {
		if (!mDone) {
			mDone = true;
			mRDTListener.getRDTCheckingErr(5566, 7788, 0);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, final int resultCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode == Camera.CONNECTION_STATE_CONNECT_FAILED || resultCode == Camera.CONNECTION_STATE_TIMEOUT
						|| resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD || resultCode == Camera.CONNECTION_STATE_UNKNOWN_DEVICE) {
					error(-5);
				} else if (resultCode == Camera.CONNECTION_STATE_CONNECTED && !mDone) {
					mDone = true;
					mDevListener.getConnected(mCamera);
				}
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}
}
