package com.tutk.kalaySmartHome.KalayCamera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored IP cameras of DeviceList (filled by the main screen) as tiles with name and
 * snapshot.
 */
public class MultiViewActivity extends GiSherlockActivity {

	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_multi_view));
		setContentView(R.layout.activity_multi_view);

		GridView gridView = (GridView) findViewById(R.id.gridview_cameras);
		gridView.setAdapter(new BaseAdapter() {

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
				ImageView snapshot = (ImageView) convertView.findViewById(R.id.img_camera_snapshot);
				if (dev.snapshot != null)
					snapshot.setImageBitmap(dev.snapshot);
				else
					snapshot.setImageResource(R.drawable.icon_ip_cam);
				return convertView;
			}
		});
	}
}
