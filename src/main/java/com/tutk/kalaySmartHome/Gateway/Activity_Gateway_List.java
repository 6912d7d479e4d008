/*
 * Keeps a list of TUTK gateways taken from AllDeviceList and shows it through GatewayAdapter.
 * loadGateways rebuilds that list and makes this screen each gateway's listener, so
 * connectionStatusChanged can redraw the rows; onDestroy lets go of gateways still pointing here.
 * Pull-to-refresh calls connect on every listed gateway, and a tap, or a start after an add, opens
 * Activity_Gateway_Sensor_Setting, after whose return the list is reloaded.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.appteam.FloatingSwipeListView;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the TUTK gateways of AllDeviceList with name and connection state. Pulling the list down
 * connects every gateway that is not connected; a tap opens the gateway's settings. Started with
 * enterGatewaySensorListPage and dev_uid (after an add), it opens that gateway at once.
 */
public class Activity_Gateway_List extends GiSherlockActivity implements IRegisterSmartDevListener, FloatingSwipeListView.OnRefreshListener {

	/**
	 * Request code of the settings screen; onActivityResult reloads the list whatever the code.
	 */
	private static final int REQUEST_CODE_GATEWAY_SETTING = 2;

	/**
	 * Gateways in AllDeviceList order, filtered by class code; rebuilt on create and after every
	 * returned activity.
	 */
	private List<TUTK_Gateway> mGatewayList = new ArrayList<TUTK_Gateway>();
	private FloatingSwipeListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_gateway_list));
		setContentView(R.layout.activity_gateway_list);
		mListView = (FloatingSwipeListView) findViewById(R.id.gatewayListView);
		mListView.setListViewAdapter(new GatewayAdapter());
		mListView.setOnRefershListener(this);
		mListView.showPullDownHint();
		loadGateways();

		Bundle extras = getIntent().getExtras();
		// savedInstanceState is checked so a recreated screen does not open the gateway a second
		// time; an unknown UID opens nothing.
		if (savedInstanceState == null && extras != null && extras.getBoolean("enterGatewaySensorListPage")) {
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(extras.getString("dev_uid"));
			if (gateway != null)
				openGateway(gateway);
		}
	}

	private void loadGateways() {
		mGatewayList.clear();
		for (SmartDevBase dev : AllDeviceList.mDeviceList) {
			// The cast below relies on every device with this class code being a TUTK_Gateway.
			if (dev.musClassCode == ClassCode.TUTKGateway) {
				// Replaces whatever listener the gateway had; onDestroy clears it only if it still
				// points to this screen.
				dev.listener = this;
				mGatewayList.add((TUTK_Gateway) dev);
			}
		}
		mListView.refreshListView();
	}

	private void openGateway(TUTK_Gateway gateway) {
		Intent intent = new Intent(this, Activity_Gateway_Sensor_Setting.class);
		intent.putExtra("dev_uid", gateway.mstrUid);
		// Put as a short, so the receiving screen has to read it with getShort.
		intent.putExtra("dev_classcode", (short) gateway.musClassCode.getValue());
		startActivityForResult(intent, REQUEST_CODE_GATEWAY_SETTING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloaded on every return so the rows match AllDeviceList again.
		loadGateways();
		// Once the last gateway is deleted, the deletion is passed up and the list closes.
		if (data != null && data.hasExtra("delete") && mGatewayList.size() == 0) {
			// e.g. deleting the only gateway leaves zero rows and the delete result is passed up;
			// with two gateways and one deleted, the list stays open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		for (TUTK_Gateway gateway : mGatewayList) {
			// Only listeners still pointing here are cleared, so one set by a later screen is
			// kept.
			if (gateway.listener == this)
				gateway.listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void refresh() {
		// connect() itself skips gateways that are connected or connecting.
		for (TUTK_Gateway gateway : mGatewayList)
			gateway.connect(3000);
		// Redrawn now; later state changes arrive through connectionStatusChanged.
		mListView.refreshListView();
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		// The redraw is posted to the UI thread, where views must be touched; the callback's
		// arguments go unused because every row rereads its gateway's mConnStatus.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListView.refreshListView();
			}
		});
	}

	/**
	 * Data and password callbacks are not needed for the list.
	 */
	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
	}

	/**
	 * Rows follow mGatewayList directly, and the position doubles as the item id.
	 */
	private class GatewayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGatewayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGatewayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.gateway_list_item, parent, false);
			// Final so the click listener opens this row's gateway; the listener is set again each
			// time a recycled view is rebound.
			final TUTK_Gateway gateway = mGatewayList.get(position);
			((TextView) convertView.findViewById(R.id.txt_gateway_name)).setText(gateway.mstrName);
			((TextView) convertView.findViewById(R.id.txt_gateway_state)).setText(Activity_Pir_List.getConnectionStatusString(Activity_Gateway_List.this, gateway.mConnStatus));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGateway(gateway);
				}
			});
			return convertView;
		}
	}
}
