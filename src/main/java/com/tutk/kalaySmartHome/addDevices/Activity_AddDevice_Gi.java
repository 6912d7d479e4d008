/*
 * Adds a device to the local list through a form that takes a UID, a security code, a nickname
 * and, in wireless mode, the device's access point and the home Wi-Fi. A string from the launching
 * intent can pre-fill these fields. runAddDevice validates the form, shows a progress dialog and
 * starts a CheckDeviceAlive (wired) or EasyWiFiSetting (wireless) check that reports back through
 * the listener methods here. A camera ends in doOK, which writes the database and returns a result
 * bundle through goBack. Other device classes pass through addDeviceHandler to
 * jumpToAddDeviceSuccess, which writes the database and opens Activity_AddDeviceSuccess. Fields
 * such as mMode, mDevicePWD, db_id and the str* values carry state between these steps, so
 * onDBAddDevice must run before any result bundle is built.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.SQLException;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import appteam.PicturePickerDialog;
import appteam.WifiAdmin;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import general.CheckDevListener;
import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import general.EasyWiFiSetting;
import general.ThreadTPNS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class implements the checker and dialog listener interfaces so that the checkers started in
 * runDeviceCheck, and Custom_Ok_Dialog once onResume registers it, call back into this activity.
 */
@SuppressLint("HandlerLeak")
public class Activity_AddDevice_Gi extends GiSherlockActivity implements
		View.OnClickListener, Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener {
	
	/**
	 * onActivityResult switches on these request codes. Request code 0, which has no constant, is
	 * the one jumpToAddDeviceSuccess uses for the success screen.
	 */
	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 1;
	public static final int REQUEST_CODE_SELECT_AP = 2;
	public static final int REQUEST_CODE_CHECK_DEVICE = 3;
	public static final int REQUEST_CODE_NFC = 4;
	public static final int REQUEST_CODE_NFC_CONNECTING = 5;
	public static final int REQUEST_CODE_CHANGE_PWD = 6;
	public static final int REQUESTCODE_TAKEPICTURES = 10;
	public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 11;
	
	/**
	 * These are the "what" values for addDeviceHandler. The upload-complete message does anything
	 * only when both upload flags below are true.
	 */
	private static final int HANDLER_WHAT_PICUPLOAD_COMPLETE = 12;
	private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 13;
	/**
	 * These keys carry the product name and the class code (as a short) from getRDTDeviceCompleted
	 * to addDeviceHandler.
	 */
	private static final String BUNDLE_KEY_PRODNAME = "Prod_Name";
	private static final String BUNDLE_KEY_DEV_CLASSCODE = "ClassCode" ;

	public static final int ADD_DEVICE_FROM_CLOUD = 0 ;
	public static final int ADD_DEVICE_FROM_WIRED = 1 ;
	public static final int ADD_DEVICE_FROM_WIRELESS = 2 ;

	/**
	 * Static, so it is shared by every instance. This class only clears it, after getConnected
	 * disconnects the camera.
	 */
	public static MyCamera mTempCamera = null;
	/**
	 * Holds the row id returned by onDBAddDevice, or -1 when no row was inserted. goBack and
	 * request code 0 pass it back to the caller.
	 */
	private long db_id;
	/**
	 * onDBAddDevice sets these three at its end even when it inserts nothing. goBack and request
	 * code 0 read them, so they stay null until a database write has run.
	 */
	private String strUid;
	private String strDevNickName;
	private String strPassword;
	/**
	 * Only one progress dialog exists at a time. mDiaShow creates it, mDiaDismiss hides it, and a
	 * user cancel resets this field to null.
	 */
	private IOTCProgressDialog ProgressDialog = null;

	/**
	 * onResume resets this to false, and onPause passes it to the quit() of whichever checker
	 * exists.
	 */
	private boolean mIsItent =false;

	private CheckDeviceAlive mCheckDev;

	private EditText mUIDEdtTxt, mSecurityEdtTxt, mNameEdtTxt, edtAPpwd,
			edtAPSSID, edtWifiPWD;

	private LinearLayout layoutWIFI, layoutAP, layoutErr;
	private TextView tvErr, tvSSID;

	private LinearLayout layoutSwitch;

	private WifiAdmin WifiAdmin;
	private EasyWiFiSetting mEasyWiFi;

	/**
	 * Encryption code for the home Wi-Fi. It starts at 4, onCreate derives it from the current
	 * network, and the access point picker result replaces it (6 when the picker returns none).
	 */
	private int wifi_enc = 4;

    /**
     * devicePicFile is the file prepared for the next picker run. pickedPicFile is the last
     * picture actually obtained, and its path is stored with the device.
     */
    private File devicePicFile;
    private File pickedPicFile;

	private int mAddMode;
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();

	private boolean mIsWired;
	/**
	 * runAddDevice, doCheckWireless and request code 80 fill the Wi-Fi values. Each path that
	 * leads to doOK first resets them to null.
	 */
	private String mUID = null, mWifiSSID, mWifiPassword, mDevicePWD,
			mDeviceSSID, mDeviceUID, mDeviceName;
	private String mDeviceNickName, mType = "IP Camera";
	private String mDevAP, mDevAPPwd;
	/**
	 * Created during construction, so its runnables (the delayed scrolls and the delayed doOK in
	 * getConnected) run on the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Rows shown by SearchResultListAdapter. Its count and items come straight from this list.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private ScrollView mScrollView;
	/**
	 * getRDTDeviceCompleted stores the version here. jumpToAddDeviceSuccess reads its first three
	 * chars.
	 */
	private char[] devVer;

	/**
	 * Chooses which checker runDeviceCheck starts. It starts as WIRED and changes through the mode
	 * buttons or a scanned access point.
	 */
	private enum MyMode {
		WIRED, WIRELESS
	}

	private MyMode mMode = MyMode.WIRED;

	private class SearchResult {
		public String UID, IP;

		public SearchResult(String uid, String ip, int port) {
			this.UID = uid;
			this.IP = ip;
		}
	}

	/**
	 * Adapter over the outer list field. It reads the list on every call, so changes to the list
	 * show once the adapter is notified.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater inflater) {
			this.mInflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SearchResult result = (SearchResult) getItem(position);

			// Inflates a row only when none is recycled and caches its two TextViews in the tag.
			// Reused rows skip the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_device_result,
						null);

				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.uid.setText(result.UID);
			holder.ip.setText(result.IP);

			return convertView;
		}

		public final class ViewHolder {
			public TextView uid, ip;
		}
	};

	/**
	 * Reads the scanned string, finds the form views, sets the mode from what was scanned and
	 * reads the current Wi-Fi network, in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] mScan;
		// Any extras bundle is expected to hold SCAN_RESULT, because split runs on it directly.
		// For "U/A/P" the result is UID U, access point A and password P. "U/A" sets only the
		// access point, and "U" sets only the UID.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mScan = bundle.getString("SCAN_RESULT").split("/");
			mUID = mScan[0];
			if (mScan.length > 2) {
				mDevAP = mScan[1];
				mDevAPPwd = mScan[2];
			} 
			else if (mScan.length > 1) {
				mDevAP = mScan[1];

			}
		} else
			mUID = null;

		title.setText(getText(R.string.adddev_title));

		showRightImageButton(true, this, R.drawable.btn_title_ok_switch);

		setContentView(R.layout.activity_add_device);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Activity_AddDevice_Gi.class.getName());

		mScrollView = (ScrollView) findViewById(R.id.uidlayout);

		mUIDEdtTxt = (EditText) findViewById(R.id.edtUID);
		if (mUID != null) {

			// a long scanned UID keeps only its upper-case letters and digits
			if (mUID.length() > 20) {
				// Example: the 24-character "ABCD-EFGH-JKLM-NPRS-TUVW" becomes
				// "ABCDEFGHJKLMNPRSTUVW". Lowercase letters are dropped, not upper-cased, and UIDs
				// of 20 or fewer characters are kept as they are.
				String temp = "";
				for (int t = 0; t < mUID.length(); t++) {
					if (mUID.substring(t, t + 1).matches("[A-Z0-9]{1}")) {
						temp += mUID.substring(t, t + 1);
					}
				}
				mUID = temp;
			}

			mUIDEdtTxt.setText(mUID);
			// A scanned UID is locked so it cannot be edited. A typed UID stays editable.
			mUIDEdtTxt.setEnabled(false);
		}
		Glog.E(TAG, "------mUID:"+mUID);
		mSecurityEdtTxt = (EditText) findViewById(R.id.edtSecurityCode);
		mNameEdtTxt = (EditText) findViewById(R.id.edtNickName);

		layoutErr = (LinearLayout) findViewById(R.id.layoutErr);
		tvErr = (TextView) findViewById(R.id.tvErr);

		layoutAP = (LinearLayout) findViewById(R.id.layoutAP);
		layoutWIFI = (LinearLayout) findViewById(R.id.layoutWIFI);

		edtAPpwd = (EditText) findViewById(R.id.edtAPPWD);
		edtAPSSID = (EditText) findViewById(R.id.edtAPSSID);
		edtWifiPWD = (EditText) findViewById(R.id.edtWifiPWD);
		tvSSID = (TextView) findViewById(R.id.tvSSID);

		// Scanned access point values pre-fill the fields that doCheckWireless later reads back.
		if (mDevAP != null)
			edtAPSSID.setText(mDevAP);

		if (mDevAPPwd != null)
			edtAPpwd.setText(mDevAPPwd);
		
		 // This must come after the edit fields and tvSSID are found, because it attaches
		 // listeners to them.
		 setFocusOnEdit();

		layoutSwitch = (LinearLayout) findViewById(R.id.layoutSwitch);

		btnWired = (ImageButton) findViewById(R.id.btnWired);
		btnWireless = (ImageButton) findViewById(R.id.btnWireless);

		tvWired = (TextView) findViewById(R.id.tvWired);
		tvWireless = (TextView) findViewById(R.id.tvWireless);

		btnWired.setOnClickListener(this);
		btnWireless.setOnClickListener(this);

		// The wired button starts highlighted to match the initial WIRED mode.
		btnWired.setBackgroundResource(R.drawable.btn_wire_h);
		tvWired.setTextColor(0xffffffff);

		layoutAP.setVisibility(View.GONE);
		layoutWIFI.setVisibility(View.GONE);
		
		// A scanned access point forces wireless mode and hides the mode switch and the access
		// point section. doCheckWireless still reads the hidden, pre-filled access point fields.
		if (mDevAP != null) {
			layoutSwitch.setVisibility(View.GONE);
			layoutAP.setVisibility(View.GONE);
			layoutWIFI.setVisibility(View.VISIBLE);
			edtWifiPWD.setEnabled(true);
			mMode = MyMode.WIRELESS;
		}

		WifiAdmin = new WifiAdmin(this);
		WifiAdmin.openWifi();

		if (WifiAdmin.isWifi()) {
			// getSSID returns the name in quotes, which are stripped here. For example, "\"Home\""
			// becomes Home, and that value is also used to look up the encryption type.
			String ssid = WifiAdmin.getSSID().toString().replace("\"", "");
			tvSSID.setText(ssid);

			String enc = WifiAdmin.getEncType(ssid);

			// "WPA2" in the type gives 6, any other non-empty type 4, an empty type (or only the
			// ESS/IBSS tag) 1; a null type keeps the previous value, 4 at start.
			if (enc != null) {
				if (enc.replace("[ESS]", "").replace("[IBSS]", "").trim().length() != 0) {
					if (enc.contains("WPA2")) {
						wifi_enc = 6;
					} else
						wifi_enc = 4;

				} else
					wifi_enc = 1;

			}
		}
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RelativeLayout picSection = (RelativeLayout) findViewById(R.id.picSection);
        // Each tap prepares a new file and opens the picker. The two request codes tell
        // onActivityResult whether a photo was taken or chosen.
        picSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without external storage the file is made in the app's own folder.
                    devicePicFile = PicturePickerDialog.createImageFile(Activity_AddDevice_Gi.this);
                    if (devicePicFile == null) devicePicFile = PicturePickerDialog.createImageFile1(Activity_AddDevice_Gi.this);
                } catch (IOException e) {
                    e.printStackTrace();
                    devicePicFile = PicturePickerDialog.createImageFile1(Activity_AddDevice_Gi.this);
                }
                PicturePickerDialog.show(Activity_AddDevice_Gi.this, REQUESTCODE_TAKEPICTURES, devicePicFile, REQUESTCODE_CHOOSEEXISTINGPHOTO);
            }
        });
        // onActivityResult draws the chosen picture into this view.
        devicePicView = (ImageView)findViewById(R.id.devicePic);
	}

	/**
	 * Each of the three lower fields gets the same delayed scroll, from a focus listener and from
	 * a click listener. Focus fires only when focus changes, and the click covers taps on a field
	 * that already has focus.
	 */
	private void setFocusOnEdit(){
		
		edtAPSSID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					// Runs 350 ms later on handler and scrolls by the display height in pixels,
					// which moves the form toward its lower fields.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
				}
			}
		});
		
		edtAPSSID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
				
			}
		});
		
		edtAPpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
				}
			}
		});
		edtAPpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
				}
		});
		
		
		edtWifiPWD.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
				}
			}
		});
		edtWifiPWD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(
									metric);
							mScrollView.scrollTo(0, metric.heightPixels);
						}
					}, 350);
					
		
			}
		});
		
		// Tapping the SSID opens the access point list with the current name. The answer comes
		// back under REQUEST_CODE_SELECT_AP.
		tvSSID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AddDevice_Gi.this,
						SelectAPActivity.class);
				intent.putExtra("ssid", tvSSID.getText().toString());
				startActivityForResult(intent, REQUEST_CODE_SELECT_AP);
				
			}
		});
	}
	
	/**
	 * Runs from the title OK button and again from jumpToAddDeviceSuccess for cameras. The name
	 * check comes first, then the check for the current mode. A failed check only shows an error,
	 * and a passed check starts runDeviceCheck.
	 */
	void runAddDevice() {

		
		// Names are measured after trimming, so a name of 23 or more non-edge characters is
		// refused and so is an all-space name. The untrimmed text is what gets passed on.
		if (mNameEdtTxt.getText().toString().trim().length() > 22) {
			showAlert(Activity_AddDevice_Gi.this,
					getText(R.string.tips_warning),
					getText(R.string.tips_name_to_long),
					getText(R.string.ok));

   
		}

		else if (mNameEdtTxt.getText().toString().trim().length() == 0) {
			showAlert(
					
					Activity_AddDevice_Gi.this,
					getText(R.string.tips_warning),
					getText(R.string.tips_name_to_empty),
					getText(R.string.ok));
		} 
		
		else if (mMode == MyMode.WIRED) {
			// Wired mode clears the Wi-Fi values so that nothing from an earlier wireless attempt
			// is carried over.
			mWifiPassword = null;
			mWifiSSID = null;
			
			if (doCheckWired()) {

				String dev_nickname = mNameEdtTxt.getText().toString();
				String dev_uid = mUIDEdtTxt.getText().toString().trim();
				String view_pwd = mSecurityEdtTxt.getText().toString().trim();
				// getConnected later checks this copy of the security code.
				mDevicePWD = view_pwd;
				runDeviceCheck(dev_nickname, dev_uid, view_pwd,
						null, null,null,null, true);
			}

		} else {
			
			if (doCheckWireless()) {

				String dev_nickname = mNameEdtTxt.getText().toString();
				String dev_uid = mUIDEdtTxt.getText().toString().trim();
				String view_pwd = mSecurityEdtTxt.getText().toString().trim();
				String ssid = tvSSID.getText().toString().trim();
				String wifi_pwd = edtWifiPWD.getText().toString().trim();
				String ap = edtAPSSID.getText().toString().trim();
				String ap_pwd = edtAPpwd.getText().toString().trim();

				mDevicePWD = view_pwd;
				runDeviceCheck(dev_nickname, dev_uid, view_pwd, ssid, wifi_pwd,
						ap, ap_pwd, false);
			}
		}
	}

    private final String TAG = "Activity_AddDevice_Gi";
    private ImageButton btnWired, btnWireless;
	private TextView tvWired, tvWireless;

	/**
	 * The title's right button submits the form. The two mode buttons swap highlight, text color
	 * and section visibility.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgbtn_bar_right:
			runAddDevice();
			break;
		case R.id.btnWireless:
			mMode = MyMode.WIRELESS;
			btnWireless.setBackgroundResource(R.drawable.btn_wireless_h);
			tvWireless.setTextColor(0xffffffff);
			btnWired.setBackgroundResource(R.drawable.btn_wired);
			// The normal text color comes from an XML color list. If loading it fails, the error
			// is only logged and the label keeps its previous color.
			try {
				tvWired.setTextColor(ColorStateList.createFromXml(getResources(),
						getResources().getXml(R.drawable.txt_color_add_device)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Wireless shows both the access point section and the Wi-Fi section. Wired hides
			// both.
			layoutAP.setVisibility(View.VISIBLE);
			layoutWIFI.setVisibility(View.VISIBLE);
			break;
		case R.id.btnWired:
			mMode = MyMode.WIRED;
			btnWired.setBackgroundResource(R.drawable.btn_wire_h);
			tvWired.setTextColor(0xffffffff);
			btnWireless.setBackgroundResource(R.drawable.btn_wireless);
			try {
				tvWireless.setTextColor(ColorStateList.createFromXml(getResources(),
						getResources().getXml(R.drawable.txt_color_add_device)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	
			layoutAP.setVisibility(View.GONE);
			layoutWIFI.setVisibility(View.GONE);
			break;
		}
	}

    /**
     * Stores the form's device and returns the new row id, or -1 when the UID already has a base
     * row or the insert throws SQLException. In either -1 case nothing new is stored, and the
     * caller shows the duplicate alert.
     */
    private long onDBAddDevice(String strProdName,ClassCode usDevClassCode) {
		long db_id = -1;

		String dev_nickname = mNameEdtTxt.getText().toString();
		String dev_uid = mUIDEdtTxt.getText().toString().trim();
		String view_pwd = mSecurityEdtTxt.getText().toString().trim();

        DatabaseManager dbmanager = new DatabaseManager(this);
        // Cameras get a default nickname and an accessory row keyed by the UID, channel 0 and
        // accessory type 4, added only if none exists. The picture path is null when no picture
        // was picked.
        if (usDevClassCode == ClassCode.IP_Camera) {
            if (dev_nickname.length() == 0) {
                dev_nickname = getText(R.string.txt_camera).toString();
            }
            if (dbmanager.haveAccessory(dev_uid, 0, AccessoryType.map(4)) == false) {
                dbmanager.addAccessory(dev_uid, 0, AccessoryType.map(4),pickedPicFile!=null?pickedPicFile.getAbsolutePath():null );
            }
        }

        // The fallback name applies only to classes other than camera, since cameras already
        // received a default above.
        if (dev_nickname.length() == 0) {
            dev_nickname = "Sensor";
        }
		try {
            if (dbmanager.haveSmartDevBase(dev_uid) == false) {
                db_id = dbmanager.addSmartDevBase(dev_uid, usDevClassCode, strProdName, dev_nickname, view_pwd, 0,pickedPicFile!=null?pickedPicFile.getAbsolutePath():null);

                Toast.makeText(this, getText(R.string.adddev_ok).toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
        }
		// These are set even when nothing was inserted, so the result bundle always carries the
		// form's values.
		strUid = dev_uid;
		strDevNickName = dev_nickname;
		strPassword = view_pwd;

		return db_id;
	}

	/**
	 * Registers the form's device as an IP camera. This happens only while
	 * ActivityDevicesMain_Gi.mCameraList has fewer than 4 entries. With 4 entries, only the limit
	 * alert is shown and nothing is stored or returned.
	 */
	private void doOK() {

        String strProdName = "IPCamera";
        ClassCode usDevClassCode = ClassCode.IP_Camera;

		String dev_uid = mUIDEdtTxt.getText().toString().trim();

        if (ActivityDevicesMain_Gi.mCameraList.size() < 4) {
            // A ThreadTPNS starts for the UID, with arguments 2 and 2, before the database write,
            // whatever the write's result.
            ThreadTPNS TPNSThread = new ThreadTPNS(this,
                    dev_uid,
                    2,
                    2);
            TPNSThread.start();

            db_id = onDBAddDevice(strProdName,usDevClassCode);
            // -1 means onDBAddDevice inserted nothing, either because the UID was already stored
            // or because of a database error.
            if (db_id == -1L) {
                showAlert(this, getText(R.string.adddev_tips_warning)
                                .toString(),
                        getText(R.string.adddev_tips_add_camera_duplicated)
                                .toString(), getText(R.string.adddev_btn_ok)
                                .toString());
            } else {
                Toast.makeText(
                        this,
                        getText(R.string.adddev_tips_add_camera_ok).toString(),
                        Toast.LENGTH_SHORT).show();

                ThreadTPNS threadTPNS = new ThreadTPNS(this, mUIDEdtTxt.getText().toString(), 2, 2);
                threadTPNS.start();
            }

            // The sort entry and goBack run in both branches, so the activity closes with
            // RESULT_OK even after the duplicate alert.
            addDeviceSort(usDevClassCode);

            goBack();
        }else{
            showAlert(this, getText(R.string.adddev_tips_warning),"The IP camera list was already reached the maximum.", getText(R.string.adddev_ok));
        }
	}

	/**
	 * Copies the access point and Wi-Fi fields into members, then checks them in a fixed order and
	 * shows only the first failure in layoutErr. An empty Wi-Fi password is allowed. The method
	 * returns true only when every check passes.
	 */
	private boolean doCheckWireless() {

		mDevAP = edtAPSSID.getText().toString();
		mDevAPPwd = edtAPpwd.getText().toString();

		mWifiSSID = tvSSID.getText().toString();
		mWifiPassword = edtWifiPWD.getText().toString();

		String dev_uid = mUIDEdtTxt.getText().toString().trim();
		String view_pwd = mSecurityEdtTxt.getText().toString().trim();

		if (mDevAP.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_enter_AP));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (mWifiSSID.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_enter_WIFI));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (dev_uid.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (dev_uid.length() != 20) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid_character));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (!dev_uid.matches("[a-zA-Z0-9]+")) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
			layoutErr.setVisibility(View.VISIBLE);
		} else if (view_pwd.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
			layoutErr.setVisibility(View.VISIBLE);

		} else {
			boolean isDuplicated = false;

			// The duplicate test ignores case, so "abcd..." matches a listed "ABCD...".
			for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList)
				if (dev_uid.equalsIgnoreCase(camera.smartHomeCamera.getUID())) {
					isDuplicated = true;
					break;
				}

			if (isDuplicated) {
				tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
				layoutErr.setVisibility(View.VISIBLE);

			} else
				return true;
		}

		return false;
	}

	/**
	 * Runs the same UID, security code and duplicate checks as doCheckWireless, without the access
	 * point and Wi-Fi fields.
	 */
	private boolean doCheckWired() {
		String dev_uid = mUIDEdtTxt.getText().toString().trim();
		String view_pwd = mSecurityEdtTxt.getText().toString().trim();

		if (dev_uid.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (dev_uid.length() != 20) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid_character));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (!dev_uid.matches("[a-zA-Z0-9]+")) {
			tvErr.setText(getText(R.string.adddev_tips_dev_uid_special_characters));
			layoutErr.setVisibility(View.VISIBLE);

		} else if (view_pwd.length() == 0) {
			tvErr.setText(getText(R.string.adddev_tips_dev_security_code));
			layoutErr.setVisibility(View.VISIBLE);

		} else {
			boolean isDuplicated = false;

			for (HomeAutomationCamera camera : ActivityDevicesMain_Gi.mCameraList)
				if (dev_uid.equalsIgnoreCase(camera.smartHomeCamera.getUID())) {
					isDuplicated = true;
					break;
				}

			if (isDuplicated) {
				tvErr.setText(getText(R.string.adddev_tips_add_camera_duplicated));
				layoutErr.setVisibility(View.VISIBLE);

			} else
				return true;
		}
		return false;
	}

	/**
	 * Returns RESULT_CANCELED with an empty intent and closes the screen.
	 */
	private void doCancel() {
		Intent intent = new Intent();

		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	/**
	 * Maps the class code to a sort number and adds a sort row for it if none exists. For example,
	 * Plug_2_Dayang gives 3. Classes not listed keep 0, and 0 is still stored.
	 */
	private void addDeviceSort(ClassCode smartDeviceClassCode){
		int deviceType = 0;
		switch (smartDeviceClassCode) {
		case IP_Camera:
			deviceType = 4;
			break;
		case TUTKGateway:
			deviceType = 1;
			break;
		case TUTK_Light:
		case Light_1_Dayang:
		case Light_2_Dayang:
			deviceType = 2;
			break;
		case TUTK_Plug:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			deviceType = 3;
			break;
		case TUTK_PIR:
		case PIR_1_Dayang:
			deviceType = 14;
			break;
		case TUTK_Door:
		case Door_1_Dayang:
			deviceType = 11;
			break;
		case TUTK_Water:
			deviceType = 13;
			break;
		case TUTK_Smoke:
			deviceType = 12;
			break;
		case TUTK_Siren:
			deviceType = 20;
			break;
		case TUTK_Gas:
			deviceType = 15;
			break;
		case TUTK_Vibrate:
			deviceType = 16;
			break;
		case Fragrance_Lamp:
			deviceType = 43;
			break;
		case FAN:
			deviceType = 40;
			break;
		default:
			break;
		}
		
		DatabaseManager dbmanager = new DatabaseManager(this);
		if (dbmanager.haveDeviceSort(deviceType) == false) {
			dbmanager.addDeviceSort(deviceType);
		}
	}
	/**
	 * Returns the stored device to the caller as RESULT_OK and closes. The account is always
	 * "admin" and the channel always 0. It depends on onDBAddDevice having set db_id and the str*
	 * fields first.
	 */
	private void goBack() {
		Intent resultIntent = new Intent();

		resultIntent.setClass(this, qr_codeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", db_id);
		bundle.putString("dev_nickname", strDevNickName);
		bundle.putString("dev_uid", strUid);
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", strPassword);
		bundle.putInt("camera_channel", 0);
		resultIntent.putExtras(bundle);

		setResult(RESULT_OK, resultIntent);
		finish();
	}

    private boolean getPicFileSuccess = false;

    /**
     * Deletes the file prepared for the picker unless it is the picture already picked, then
     * points devicePicFile back at pickedPicFile. Example: a first pick stores A, a later tap
     * prepares B, and a cancel deletes B and restores A.
     */
    private void discardUnusedPicFile() {
        if(devicePicFile != null && devicePicFile != pickedPicFile){
            devicePicFile.delete();
        }
        devicePicFile = pickedPicFile;
    }
    /**
     * The handler's upload message reads these flags and files. It proceeds only when both flags
     * are true.
     */
    private boolean uploadPicMediumSuccess = false;
    private boolean uploadPicSmallSuccess = false;
    private ParseFile fileMedium;
    private ParseFile fileSmall;
    private ImageView devicePicView;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including one from a picker, hides the progress dialog before the request
		// code is examined.
		mDiaDismiss();
		Glog.E("Gianni", "2s dismiss by onActivityResult");

		switch (requestCode) {
		// Handles the return from the success screen. It builds the same bundle as goBack and
		// passes on the child's result code. If the child sent "newPassword", that value becomes
		// the password. If it sent "enterGatewaySensorListPage" instead, that flag is added and no
		// password is put in.
		case 0: {
			Intent resultIntent = new Intent();

			resultIntent.setClass(this, qr_codeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("db_id", db_id);
			bundle.putString("dev_nickname", strDevNickName);
			bundle.putString("dev_uid", strUid);
			bundle.putString("view_acc", "admin");
			if (data != null && data.hasExtra("newPassword")) {
				bundle.putString("view_pwd", data.getStringExtra("newPassword"));
			} else if (data != null && data.hasExtra("enterGatewaySensorListPage")) {
				bundle.putBoolean("enterGatewaySensorListPage",
						data.getBooleanExtra("enterGatewaySensorListPage", false));
			} else {
				bundle.putString("view_pwd", strPassword);
			}
			bundle.putInt("camera_channel", 0);
			resultIntent.putExtras(bundle);

			setResult(resultCode, resultIntent);
			finish();
			break;
		}
		case REQUEST_CODE_GETUID_BY_SCAN_BARCODE:
			if (resultCode == RESULT_OK) {
				// The scanned text is read from "SCAN_RESULT", or from the "result" extra when
				// that is absent. It then gets the same long-UID filter as in onCreate, and focus
				// moves to the security code.
				String contents = data.getStringExtra("SCAN_RESULT");

				if (contents == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						contents = extras.getString("result");
					}
				}

				if (contents != null) {
					if (contents.length() > 20) {
						String temp = "";
						for (int t = 0; t < contents.length(); t++) {
							if (contents.substring(t, t + 1).matches( "[A-Z0-9]{1}")) {
								temp += contents.substring(t, t + 1);
							}
						}
						contents = temp;
					}
					mUIDEdtTxt.setText(contents);
					mSecurityEdtTxt.requestFocus();
				}
			}
			break;

		case REQUEST_CODE_SELECT_AP:
			if (resultCode == RESULT_OK) {
				String WiFiSSID = data.getStringExtra("SSID");
				// The selected network's SSID and encryption code replace the current ones. The
				// encryption code becomes 6 when the extra is missing.
				wifi_enc = data.getIntExtra("enc", 6);

				if (WiFiSSID != null)
					tvSSID.setText(WiFiSSID);
			}
			break;

		case REQUEST_CODE_CHECK_DEVICE:
			// Result 80 retries with the typed Wi-Fi through reconnectWifi. Result 79 registers as
			// a camera. Result 81 first sets the security code from "new" and then registers.
			// Other results do nothing.
			switch (resultCode) {
			case 80:
				mWifiSSID = tvSSID.getText().toString();
				mWifiPassword = edtWifiPWD.getText().toString();

				reconnectWifi();
                
				
				break;
			case 79:
				mWifiSSID = null;
				mWifiPassword = null;
				doOK();
				break;
			case 81:
				mWifiSSID = null;
				mWifiPassword = null;
                mSecurityEdtTxt.setText(data.getStringExtra("new"));
				doOK();
                break;
			}
			break;
			case REQUEST_CODE_CHANGE_PWD:
            // A new code from the password change screen goes into the form before doOK stores it.
            // A cancel closes this screen with RESULT_CANCELED.
            switch (resultCode) {
				case RESULT_OK:
					mWifiSSID = null;
					mWifiPassword = null;
					mSecurityEdtTxt.setText(data.getStringExtra("new"));
					doOK();
					break;
				case RESULT_CANCELED:
					setResult(RESULT_CANCELED);
					finish();
					break;
            }
			break;
        // A cancel deletes the file prepared before the picker and puts back the last picture
        // obtained, which onDBAddDevice stores (a null path when there is none).
        case REQUESTCODE_TAKEPICTURES:{
            if(resultCode==RESULT_OK){
                if(devicePicFile!=null&&devicePicFile.exists()){
                    PicturePickerDialog.setPicIntoImageView(devicePicView,devicePicFile);
                }
                getPicFileSuccess = true;
                pickedPicFile = devicePicFile;
            }else{
                discardUnusedPicFile();
            }
            break;
        }
        case REQUESTCODE_CHOOSEEXISTINGPHOTO:{
            if(resultCode==RESULT_OK&&data!=null){
                Uri selectedImage = data.getData();
                try {
                    // Copies the gallery picture into the prepared file. If the copy fails, the
                    // prepared file is discarded as on a cancel, and the previous picture stays.
                    PicturePickerDialog.copyFileContent(PicturePickerDialog.getFileFromGalley(this,selectedImage),devicePicFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    discardUnusedPicFile();
                    break;
                }

                if(devicePicFile!=null){
                    PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
                }
                getPicFileSuccess = true;
                pickedPicFile = devicePicFile;
            }else{
                discardUnusedPicFile();
            }
            break;
        }
		default:
			break;
		}
	}

	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Needs mWifiSSID and mWifiPassword set beforehand, as result 80 does. An empty password
	 * builds a config of type 1, any other password type 3. A non-null config then restarts Wi-Fi
	 * before the network is added.
	 */
	private void reconnectWifi() {

		WifiConfiguration wifiConfig;
		if (mWifiPassword.equals(""))
			wifiConfig = WifiAdmin
					.CreateWifiInfo(mWifiSSID, mWifiPassword, 1);
		else
			wifiConfig = WifiAdmin
					.CreateWifiInfo(mWifiSSID, mWifiPassword, 3);

		if (wifiConfig != null) {
			WifiAdmin.closeWifi();
			WifiAdmin.openWifi();
			WifiAdmin.addNetwork(wifiConfig);
		}
	}

	
	/**
	 * Back closes the screen without setting a result, so the caller gets Android's default
	 * RESULT_CANCELED. Other keys go to the normal handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = false;
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Creates a dialog only when none is showing, so calling it again while the check runs does
	 * not stack dialogs. Touching outside does not close it, and a cancel clears the field so that
	 * the next call builds a new one.
	 */
	void mDiaShow() {
		if (ProgressDialog == null || !ProgressDialog.isShowing()) {
			ProgressDialog = IOTCProgressDialog.show(this, null,
					getString(R.string.activity_add_device_progress_loading), false,
					true,300000L);
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							ProgressDialog = null;

						}
					});

		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden. The reference is kept, so
	 * mDiaShow reuses the check on isShowing.
	 */
	void mDiaDismiss() {
		if (ProgressDialog != null) {
			if (ProgressDialog.isShowing()) {
				ProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Callback from Custom_Ok_Dialog. Request 0 closes the screen with result code 80, and any
	 * other request closes it with RESULT_CANCELED.
	 */
	@Override
	public void click(int request) {
		if (request == 0)
			setResult(80);
		else
			setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The progress dialog is dismissed at once, and the alert is posted with runOnUiThread. Codes
	 * -1 to -9 each show their own warning, and any other code shows nothing. Each alert's OK
	 * button also calls mDiaDismiss.
	 */
	@Override
	public void getCheckingErr(final int result) {
		Glog.D("Gianni", "Activity_AddDevice_Gi,getCheckingErr!!!result:"+result);
		mDiaDismiss();
		Glog.E("Gianni", "2s dismiss by getCheckingErr");
		final int fResult = result;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (fResult) {
				case -9:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(
									R.string.adddev_tips_network_unreachable)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;

				case -8:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(R.string.adddev_tips_failed_get_wifilist)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;

				case -7:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(
									R.string.adddev_tips_failed_create_channel)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;

				case -6:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(R.string.adddev_tips_cant_connect_AP)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;

				case -5:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(
									R.string.adddev_tips_failed_create_session)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;

				case -4:
					

					showAlert(Activity_AddDevice_Gi.this, getText(R.string.adddev_tips_warning).toString(), 
							  getText(R.string.adddev_tips_failed_set_wifi).toString(),
							  getText(R.string.adddev_btn_ok).toString());
					break;

				case -3:
					if (!mIsWired) {
					} 
					showAlert(Activity_AddDevice_Gi.this,getText(R.string.adddev_tips_warning).toString(),
							getText(R.string.adddev_tips_pws_not_correct).toString(),
							getText(R.string.adddev_btn_ok).toString());
					
					break;
				case -2:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(R.string.adddev_tips_check_failed)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;
				case -1:
					showAlert(
							Activity_AddDevice_Gi.this,
							getText(R.string.adddev_tips_warning)
									.toString(),
							getText(R.string.adddev_tips_check_unknown)
									.toString(),
							getText(R.string.adddev_btn_ok).toString());
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Nothing happens when no security code was recorded. Otherwise the camera is disconnected and
	 * mTempCamera cleared, and 1.5 seconds later on handler the Wi-Fi values are cleared and doOK
	 * registers the camera. The format test accepts 8 to 20 characters of letters then digits or
	 * digits then letters, so "abc12345" passes and "a1b2c3d4" does not. Both outcomes run the
	 * same steps.
	 */
	@Override
	public void getConnected(MyCamera camera) {
		Glog.D("Gianni", "Activity_AddDevice_Gi,getConnected!!!,mDevicePWD:"+mDevicePWD);
		if(mDevicePWD != null){
			if(mDevicePWD.length()<8||mDevicePWD.length()>20||(!mDevicePWD.matches("[a-zA-Z]+[0-9]+")&&!mDevicePWD.matches("[0-9]+[a-zA-Z]+"))){

				camera.disconnect();
				mTempCamera = null;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWifiSSID = null;
						mWifiPassword = null;
						doOK();
					}
				}, 1500);
				
			}
			else{
				camera.disconnect();
				mTempCamera = null;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWifiSSID = null;
						mWifiPassword = null;
						doOK();
					}
				}, 1500);
			}
		}
	}

	/**
	 * Only the exact error pair 5566 and 7788 with a timeout value of 0 shows the failure dialog.
	 * Its OK button hides the progress dialog. Every other combination is only logged.
	 */
	@Override
	public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub,
		int nTimeOut) {
		Glog.D("Gianni", "Activity_AddDevice_Gi,getRDTCheckingErr!!!");
		if (nErrorCodeMain == 5566 && nErrCodeSub == 7788) {
			switch (nTimeOut) {
			case 0:
				showAddDeviceFailDialog(this, getText(R.string.adddev_tips_failed_title).toString(),
						getText(R.string.adddev_tips_failed_not_fund).toString(),
						getText(R.string.ok));
				break;
			default:
				break;
            }
        }
    }

    /**
     * Keeps the device version. A password response of 0 shows the password error. A response of 1
     * sends the product name and class code to addDeviceHandler, so jumpToAddDeviceSuccess runs on
     * the main thread. Any other value does nothing, and the progress dialog stays up.
     */
    @Override
    public void getRDTDeviceCompleted(String strProdName, final ClassCode pClassCode, short pPassResponse, int c15WiFiResponse,char[] devVer) {
		Glog.D("Gianni", "Activity_AddDevice_Gi,getRDTDeviceCompleted!!!");
		this.devVer=devVer;
        switch (pPassResponse) {
		case 0:
            showAlert(this, getText(R.string.adddev_tips_warning)
                            .toString(),
                    getText(R.string.adddev_tips_failed_pwd_error)
                            .toString(),
                    getText(R.string.adddev_btn_ok).toString());
			break;
		case 1:
			Bundle data = new Bundle();
			data.putString(BUNDLE_KEY_PRODNAME, strProdName);
			// The class code travels as a short from getValue, and the handler turns it back with
			// ClassCode.map.
			data.putShort(BUNDLE_KEY_DEV_CLASSCODE, (short)pClassCode.getValue());

			Message msg = addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS);
			msg.setData(data);
			msg.sendToTarget();
            break;
        }
    }



	/**
	 * Shows the progress dialog and creates a new checker for the chosen mode, passing this
	 * activity to it. The new checker replaces the reference that onPause stops. The wired path
	 * ignores the Wi-Fi and access point arguments.
	 */
	void runDeviceCheck(String deviceName, String deviceUID, String devicePWD, String wifiSSID, String wifiPassword, String devAP, String devAPPwd, boolean isWired) {

			mDiaShow();

			if (isWired) {
				mCheckDev = new CheckDeviceAlive(this, this,this,deviceName, deviceUID, devicePWD);
				mCheckDev.startCheck();
			}

			else {
				mEasyWiFi = new EasyWiFiSetting(this, this,this, deviceName,
						deviceUID, devicePWD, devAP, devAPPwd, wifiSSID,
						wifiPassword);
				mEasyWiFi.startSetWiFi();
			}
		}





	@Override
    protected void onResume() {
		super.onResume();

        mIsItent = false;
		
		// Registers again on each resume so that Custom_Ok_Dialog results reach click.
		Custom_Ok_Dialog.registDialogListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Leaving the screen stops whichever check was started last, passing the current mIsItent
        // value.
        if (mEasyWiFi != null)
            mEasyWiFi.quit(mIsItent);

		if (mCheckDev != null)
			mCheckDev.quit(mIsItent);

    }
	
	 /**
	  * Created on the main thread with the activity, so handleMessage runs there. The upload
	  * message saves a "devicePhoto" object in the background with the UID, both files and the
	  * current user before continuing. If either upload flag is false, that message is dropped.
	  */
	 private Handler addDeviceHandler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 Bundle data = msg.getData();
			 if(msg.what==HANDLER_WHAT_PICUPLOAD_COMPLETE&&uploadPicMediumSuccess&&uploadPicSmallSuccess){
				 final ParseObject devicePhoto = new ParseObject("devicePhoto");
				 devicePhoto.put("AID", 0);
				 devicePhoto.put("UID", mUIDEdtTxt.getText().toString());
				 devicePhoto.put("picMedium", fileMedium);
				 devicePhoto.put("picSmall", fileSmall);
				 devicePhoto.put("userID", ParseUser.getCurrentUser());
				 devicePhoto.saveInBackground();
				 jumpToAddDeviceSuccess(data.getString(BUNDLE_KEY_PRODNAME), ClassCode.map(data.getShort(BUNDLE_KEY_DEV_CLASSCODE)));
			 }else if(msg.what == HANDLER_WHAT_JUMP_TO_SUCCESS){
				 jumpToAddDeviceSuccess(data.getString(BUNDLE_KEY_PRODNAME), ClassCode.map(data.getShort(BUNDLE_KEY_DEV_CLASSCODE)));
			 }
		}
	 };
	 
	 /**
	  * For a camera the flow re-enters runAddDevice, which validates the form again and starts a
	  * fresh check. Every other listed class is written to the database here and
	  * Activity_AddDeviceSuccess opens. Unlisted classes do nothing, and the progress dialog stays up.
	  */
	 public void jumpToAddDeviceSuccess(String strProdName, ClassCode pClassCode){
		 Glog.D("Gianni", "jumpToAddDeviceSuccess = " + pClassCode);
		 // The sort entry is added first for every class, including cameras and classes not listed
		 // below.
		 addDeviceSort(pClassCode);
			switch(pClassCode){
			case IP_Camera:
				// mDiaShow does not stack a second dialog. runAddDevice validates the form again
				// and checks with the current mode.
				mDiaShow();
				runAddDevice();
				break;
			case TUTKGateway:
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case TUTK_PIR:
            case PIR_1_Dayang:
            case TUTK_Door:
            case Door_1_Dayang:
			case TUTK_Water:
			case TUTK_Smoke:
			case TUTK_Siren:
			case TUTK_Gas:
			case TUTK_Vibrate:
			case Fragrance_Lamp:
			case FAN:
			case Sampo_AIR_CONDITIONER:
				mDiaDismiss();
				Glog.E("Gianni", "2s dismiss by jumpToAddDeviceSuccess");
				// A -1 result means nothing new was stored, so the duplicate alert replaces the
				// success screen.
				db_id = onDBAddDevice(strProdName,pClassCode);
				if(db_id == -1L){
					showAlert(this, getText(R.string.adddev_tips_warning).toString(), getText(R.string.adddev_tips_add_camera_duplicated).toString(), getText(R.string.adddev_btn_ok).toString());
				}else{


					ThreadTPNS threadTPNS = new ThreadTPNS(this, mUIDEdtTxt.getText().toString(),
							2, 2);
					threadTPNS.start();

					Bundle bundle = new Bundle();
					bundle.putShort("DEVICE_CLASS_CODE", (short)pClassCode.getValue());
					bundle.putString("UID", mUIDEdtTxt.getText().toString());
					bundle.putString("PASSWORD", mSecurityEdtTxt.getText().toString());
					// Each of the first three chars of the version becomes its numeric value, so
					// devVer must hold at least three entries.
					if (devVer != null) {
						int [] intarray = new int[]{devVer[0], devVer[1], devVer[2]};
						bundle.putIntArray("DEVICEVERSION", intarray);
					}

					Intent intent = new Intent(this, Activity_AddDeviceSuccess.class);
					intent.putExtras(bundle);
					// Request code 0 sends the success screen's answer to the first case of
					// onActivityResult.
					startActivityForResult(intent, 0);
				}
				break;
			default: 
				break;
			}
	 }

	/**
	 * Works like showAlert but centers the message text. Its OK button also hides the progress
	 * dialog. Nothing is shown while the activity is finishing.
	 */
	protected void showAddDeviceFailDialog(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mDiaDismiss();
				Glog.E("Gianni", "2s dismiss by showAddDeviceFailDialog,setPositiveButton");
			}
		});

		if(!isFinishing()) {
			AlertDialog dialog = dlgBuilder.show();

			// The message view is looked up through the platform id, and its gravity is changed
			// only when the view is found.
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			if (messageView != null)
				messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

    /**
     * Shows a one-button alert unless the activity is finishing. The button also hides the
     * progress dialog, so a check's spinner stays up until the user acknowledges the alert.
     */
    protected void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);

        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDiaDismiss();
                Glog.E("Gianni", "2s dismiss by showAlert,setPositiveButton");
            }
        });
		if(!isFinishing()) {
			dlgBuilder.show();
		}

        return;
    }

}
