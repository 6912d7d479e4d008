/*
 * Runs a pairing screen over either a shared or a private gateway connection. onCreate borrows the
 * gateway from AllDeviceList, or builds and connects its own when none is listed, and takes over
 * its sensor delegate and, for a borrowed one, its listener; onDestroy hands these back or
 * disconnects. A search press sends the add-accessory command at once if connected, otherwise
 * flags it so connectionStatusChanged sends it on connect. receiveAccessoryAll appends each
 * reported accessory to the list and ends the wait on the last message.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;

/**
 * Pairs accessories (sensors, lights, plugs) with a gateway just added (extras dev_uid or UID,
 * dev_prodName, dev_Name, DEVICEVERSION): each search sends command 19, which puts the gateway in
 * pairing mode, and the accessories it reports are listed. Done returns RESULT_OK with
 * enterGatewaySensorListPage, true when something was paired.
 */
public class Activity_Add_Sensor_Pairing extends GiSherlockActivity implements View.OnClickListener,
		IRegisterSmartDevListener, IRegisterGatewaySensorListener {

	private String mUID;
	private TUTK_Gateway mGateway;
	/**
	 * Sensor delegate in place before this screen, put back in onDestroy.
	 */
	private IRegisterGatewaySensorListener mOldDelegate;
	/**
	 * Former listener of a borrowed gateway; every device callback is passed on to it so its owner
	 * keeps getting updates. Stays null for a gateway built here.
	 */
	private IRegisterSmartDevListener mOldListener;
	/**
	 * True when onCreate built the gateway itself; onDestroy then disconnects it instead of
	 * restoring a listener.
	 */
	private boolean mOwnGateway = false;
	/**
	 * Set when search is pressed before the connection is up; cleared once connectionStatusChanged
	 * sends the command.
	 */
	private boolean mPairOnConnect = false;
	private TextView txtHint;
	/**
	 * One line per reported accessory; its count decides both the final hint and the Done result.
	 */
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mstrTitle = getString(R.string.title_sensor_pairing);
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_selector);
		setContentView(R.layout.activity_add_sensor_pairing);
		txtHint = (TextView) findViewById(R.id.txt_pairing_hint);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lst_paired)).setAdapter(mAdapter);
		findViewById(R.id.btn_pairing).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// dev_uid wins and UID is the fallback; the activity must be started with extras, or
		// bundle is null here.
		mUID = bundle.getString("dev_uid", bundle.getString("UID"));
		mGateway = AllDeviceList.getGatewayByUID(mUID);
		if (mGateway == null) {
			mOwnGateway = true;
			mGateway = new TUTK_Gateway();
			mGateway.listener = this;
			mGateway.initWithDb(mUID, ClassCode.TUTKGateway, bundle.getString("dev_prodName"), bundle.getString("dev_Name"), "", 0);
			int[] ver = bundle.getIntArray("DEVICEVERSION");
			if (ver != null) {
				// DEVICEVERSION must hold at least three entries; each int is narrowed to a char
				// of devVer, set before connect is called.
				mGateway.mIotcHACtrl.devVer = new char[] { (char) ver[0], (char) ver[1], (char) ver[2] };
			}
			mGateway.connect(15000);
		} else {
			mOldListener = mGateway.listener;
			mGateway.listener = this;
		}
		// Taken for both borrowed and private gateways, so onDestroy can restore it in either
		// case.
		mOldDelegate = mGateway.delegate_Gateway_Sensor;
		mGateway.delegate_Gateway_Sensor = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGateway.delegate_Gateway_Sensor = mOldDelegate;
		if (mOwnGateway) {
			// Only the private instance is disconnected; a borrowed gateway stays connected for
			// the screens that share it.
			mGateway.disconnect();
		} else {
			mGateway.listener = mOldListener;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pairing) {
			txtHint.setText(R.string.sensor_pairing_searching);
			// The dialog is closed early by receiveAccessoryAll once the message with isLastCMD
			// arrives.
			showProgressDialog(true, 60000);
			// A new connection may still be coming up; the command then goes when it is.
			if (mGateway.mConnStatus == DevConnStatus.DevConnected) {
				mGateway.cmdAddAccessoryItems();
			} else {
				// A second press while still waiting only sets the flag again, so one command goes
				// out on connect.
				mPairOnConnect = true;
			}
		} else {
			// enterGatewaySensorListPage is true only when at least one line was listed, e.g. two
			// paired accessories give true, none gives false.
			Intent intent = new Intent();
			intent.putExtra("enterGatewaySensorListPage", mAdapter.getCount() > 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {
		// Only replies about this screen's UID are taken.
		if (!uid.equals(mUID)) {
			return;
		}
		if (accessorys != null) {
			for (Accessory acc : accessorys) {
				// Null entries in the array are skipped.
				if (acc != null) {
					// Name when set, else the type's text; e.g. an unnamed accessory with AID 3
					// shows as its type followed by " #3".
					mAdapter.add((TextUtils.isEmpty(acc.getName()) ? acc.getType().toString() : acc.getName()) + " #" + acc.getAID());
				}
			}
		}
		// Earlier messages of a reply only add lines; the last one ends the wait and shows the
		// "none" hint when nothing was listed, else the pairing hint.
		if (isLastCMD) {
			showProgressDialog(false);
			txtHint.setText(mAdapter.getCount() == 0 ? R.string.sensor_pairing_none : R.string.sensor_pairing_hint);
		}
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		// Forwarded first so the borrowed gateway's former listener still sees state changes.
		if (mOldListener != null) {
			mOldListener.connectionStatusChanged(strUid, devConnStatus, nIotcErrCode);
		}
		// A pending search is sent once, on the first connected state after the press.
		if (devConnStatus == DevConnStatus.DevConnected && mPairOnConnect) {
			mPairOnConnect = false;
			mGateway.cmdAddAccessoryItems();
		}
	}

	/**
	 * Passed through unchanged to the former listener, if there is one; the same holds for the
	 * write and password callbacks below.
	 */
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		if (mOldListener != null) {
			mOldListener.didCompleteReadData(strUid, sessionID, channelIdx, read_length, val);
		}
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		if (mOldListener != null) {
			mOldListener.didCompleteWriteData(nRDT_WriteRetVal, strUid, sessionID, channelIdx, read_length, val);
		}
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		if (mOldListener != null) {
			mOldListener.didResponse_queryDevicePassword(strUid, usPassResponse);
		}
	}

	/**
	 * The remaining sensor callbacks are not used by this screen.
	 */
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {
	}

	@Override
	public void receive_29_DevVer(String uid) {
	}

	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}
}
