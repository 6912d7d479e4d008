/*
 * Looks up the group's name among all stored groups, then lists the row text of each accessory
 * stored under that ID in a plain list that becomes the whole content view.
 */
package com.tutk.kalaySmartHome.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the group given by the "groupID" extra: its name as the title and its accessories.
 */
public class Activity_GroupDetail extends GiSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_n);

		// The extras are not null-checked, so the intent must carry groupID.
		int groupID = getIntent().getExtras().getInt("groupID");
		DatabaseManager manager = new DatabaseManager(this);
		// No match leaves the title unchanged; if IDs repeat, the last match wins.
		for (GroupDB group : manager.getAllGroups()) {
			if (group.getGroupID() == groupID) {
				title.setText(group.getGroupName());
			}
		}

		List<String> names = new ArrayList<String>();
		for (Accessory acc : manager.getAccessoriesByGroupID(groupID)) {
			// Rows use the same text as the group setting screen.
			names.add(Activity_GroupSetting.getAccessoryText(acc));
		}
		ListView lstAccessory = new ListView(this);
		lstAccessory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(lstAccessory);
	}
}
