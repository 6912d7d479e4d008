/*
 * Shows the static DeviceList in a grid through an anonymous adapter and listens to each camera in
 * ActivityDevicesMain.mCameraList, connecting it on create. receiveSessionInfo turns the camera's
 * state into a text, writes it into the DeviceInfo whose uuid matches the camera's UUID and
 * redraws; onDestroy stops listening but leaves the cameras connected.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.kalaySmartHome.ActivityDevicesMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored IP cameras of DeviceList (filled by the main screen) as tiles with name,
 * snapshot and the state each camera of the main screen's mCameraList reports once connected here.
 */
public class MultiViewActivity extends GiSherlockActivity implements IRegisterIOTCListener {

	/**
	 * Shared with the main screen, which fills it; the adapter reads it on each call, so changes
	 * show after the next notifyDataSetChanged.
	 */
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	/**
	 * Kept so receiveSessionInfo can ask for a redraw.
	 */
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_multi_view));
		setContentView(R.layout.activity_multi_view);

		GridView gridView = (GridView) findViewById(R.id.gridview_cameras);
		gridView.setAdapter(adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return DeviceList.size();
			}

			@Override
			public Object getItem(int position) {
				return DeviceList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.multi_view_item, parent, false);
				DeviceInfo dev = DeviceList.get(position);
				((TextView) convertView.findViewById(R.id.txt_camera_name)).setText(dev.name);
				((TextView) convertView.findViewById(R.id.txt_camera_status)).setText(dev.status);
				ImageView snapshot = (ImageView) convertView.findViewById(R.id.img_camera_snapshot);
				// A recycled tile always gets an image, the snapshot or the camera icon, so no
				// stale snapshot stays on it.
				if (dev.snapshot != null)
					snapshot.setImageBitmap(dev.snapshot);
				else
					snapshot.setImageResource(R.drawable.icon_ip_cam);
				return convertView;
			}
		});

		// The listener is registered before connect so state reports from this connect reach the
		// screen.
		for (HomeAutomationCamera cam : ActivityDevicesMain.mCameraList) {
			cam.getCamera().registerIOTCListener(this);
			// Each camera connects with the UID it was made for.
			cam.getCamera().connect(cam.getCamera().getUID());
		}
	}

	@Override
	protected void onDestroy() {
		// Only the listener is removed; the connections made in onCreate stay open.
		for (HomeAutomationCamera cam : ActivityDevicesMain.mCameraList)
			cam.getCamera().unregisterIOTCListener(this);
		super.onDestroy();
	}

	@Override
	public void receiveSessionInfo(final Camera camera, final int resultCode) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any code other than connected, connecting or connect failed shows as
				// disconnected.
				int text = resultCode == Camera.CONNECTION_STATE_CONNECTED ? R.string.connConnected
						: resultCode == Camera.CONNECTION_STATE_CONNECTING ? R.string.connConnecting
						: resultCode == Camera.CONNECTION_STATE_CONNECT_FAILED ? R.string.connstus_connection_failed : R.string.connDisconnect;
				for (DeviceInfo dev : DeviceList) {
					// Matched by UUID, so a DeviceInfo whose uuid belongs to no reporting camera
					// keeps its old status; the cast assumes each reporting camera is a MyCamera.
					if (dev.uuid.equals(((MyCamera) camera).getUUID()))
						dev.status = getString(text);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Frame, channel and IO-control callbacks are not used by the grid.
	 */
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
