/*
 * Lists every stored accessory as a multiple-choice row and lets the user pick a picture through
 * PicturePickerDialog into a file this screen creates. Save adds the group, then one
 * group-accessory link per checked row. The accessories list and the list rows share indexes, and
 * save relies on that. groupPicPath stays null until a picture result arrives, so a group saved
 * without a picture has a null path.
 */
package com.tutk.kalaySmartHome.group;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import appteam.PicturePickerDialog;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a group: a name, an optional picture and the stored accessories it holds. Save stores it
 * and returns RESULT_OK.
 */
public class Activity_GroupSetting extends GiSherlockActivity implements OnClickListener {

	/**
	 * Request codes given to PicturePickerDialog. onActivityResult copies only for the gallery
	 * code and otherwise takes the file as already written.
	 */
	private static final int REQUESTCODE_TAKEPICTURES = 1;
	private static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;

	private DatabaseManager manager;
	private EditText editGroupName;
	private ImageView groupPic;
	private ListView lstAccessory;
	private List<Accessory> accessories;
	private File groupPicFile;
	private String groupPicPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_setting);
		title.setText(R.string.title_activity_group_setting);
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		showRightButton(true, this, getString(R.string.save));

		manager = new DatabaseManager(this);
		editGroupName = (EditText) findViewById(R.id.editGroupName);
		groupPic = (ImageView) findViewById(R.id.groupPic);
		groupPic.setOnClickListener(this);

		accessories = manager.getAccessories();
		List<String> names = new ArrayList<String>();
		for (Accessory acc : accessories) {
			names.add(getAccessoryText(acc));
		}
		lstAccessory = (ListView) findViewById(R.id.lstAccessory);
		lstAccessory.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lstAccessory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}

	/**
	 * Row text of an accessory: its type, UID and AID.
	 */
	static String getAccessoryText(Accessory acc) {
		// Example: type 3, UID ABC and AID 5 show as "3  ABC / 5".
		return acc.getType() + "  " + acc.getUID() + " / " + acc.getAID();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_bar_left:
				finish();
				break;
			case R.id.txt_bar_right:
				save();
				break;
			case R.id.groupPic:
				try {
					// A target file is made before the dialog opens so that a camera shot can be
					// written there. The second creator is used when the first returns null or
					// throws.
					groupPicFile = PicturePickerDialog.createImageFile(this);
					if (groupPicFile == null) {
						groupPicFile = PicturePickerDialog.createImageFile1(this);
					}
				} catch (IOException e) {
					e.printStackTrace();
					groupPicFile = PicturePickerDialog.createImageFile1(this);
				}
				PicturePickerDialog.show(this, REQUESTCODE_TAKEPICTURES, groupPicFile, REQUESTCODE_CHOOSEEXISTINGPHOTO);
				break;
		}
	}

	private void save() {
		// The new group's ID comes from addGroup as a long and is narrowed to int, as is each
		// accessory key.
		int groupID = (int) manager.addGroup(editGroupName.getText().toString(), groupPicPath);
		SparseBooleanArray checked = lstAccessory.getCheckedItemPositions();
		for (int i = 0; i < accessories.size(); i++) {
			// The position-keyed array returns false for rows never checked, so only checked rows
			// are linked.
			if (checked.get(i)) {
				manager.addGroupAccessory(groupID, (int) accessories.get(i).getDatabasePrimaryKey());
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result that arrives with no target file, keeps the previous
		// picture and path.
		if (resultCode != RESULT_OK || groupPicFile == null) {
			return;
		}
		// A gallery pick is copied into this screen's own file, as a camera shot is written there.
		if (requestCode == REQUESTCODE_CHOOSEEXISTINGPHOTO) {
			try {
				PicturePickerDialog.copyFileContent(PicturePickerDialog.getFileFromGalley(this, data.getData()), groupPicFile);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy returns before the path is set, leaving the earlier choice in
				// place.
				return;
			}
		}
		PicturePickerDialog.setPicIntoImageView(groupPic, groupPicFile);
		groupPicPath = groupPicFile.getPath();
	}
}
