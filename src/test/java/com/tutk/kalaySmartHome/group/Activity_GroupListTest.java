/*
 * Checks the group screens against accessories stored in the local database. One test creates a
 * group from Activity_GroupList through Activity_GroupSetting with a name, one chosen accessory
 * and a camera picture, then sees it listed and opens its detail. The other checks the page shown
 * when no device is stored. Each next screen is built by hand from the intent the previous one
 * started, and results are delivered with receiveResult, so the steps follow the screens' own
 * order.
 */
package com.tutk.kalaySmartHome.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.KalayCamera.GridViewGalleryActivityTest;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Groups of stored accessories: list, create, detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_GroupListTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	@Test
	public void groupWithNameAndPictureIsListedAndOpens() throws Exception {
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.addSmartDevBase("GATEWAY0000000000001", ClassCode.TUTKGateway, "Gateway", "Hall", "gate2024", 0, null);
		// One gateway with two accessories, types 2 and 3, which the setting screen lists as LIGHT
		// and PLUG.
		db.addAccessory("GATEWAY0000000000001", 1, AccessoryType.map(2), null);
		db.addAccessory("GATEWAY0000000000001", 2, AccessoryType.map(3), null);
		Activity_GroupList list = Robolectric.buildActivity(Activity_GroupList.class, new Intent()).setup().get();
		list.findViewById(R.id.btnAddGroup).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();

		Activity_GroupSetting setting = Robolectric.buildActivity(Activity_GroupSetting.class, add).setup().get();
		((EditText) setting.findViewById(R.id.editGroupName)).setText("Living room");
		ListView accessories = (ListView) setting.findViewById(R.id.lstAccessory);
		assertEquals("LIGHT  GATEWAY0000000000001 / 1\nPLUG  GATEWAY0000000000001 / 2\n", TestSupport.texts(accessories));
		// Picks the second row, the plug at AID 2, which becomes the group's only member, as the
		// detail page shows.
		accessories.performItemClick(accessories.getChildAt(1), 1, 1);
		setting.findViewById(R.id.groupPic).performClick();
		// The picture dialog's first item starts a capture whose output URI is checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shot = shadowOf(setting).getNextStartedActivity();
		Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://com.tutk.SmartHome.fileprovider", output.getScheme() + "://" + output.getAuthority());
		assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, shot.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Writes an 80 by 60 PNG at the output URI before the OK result is delivered, so the
		// screen finds an image there.
		GridViewGalleryActivityTest.png(setting.getContentResolver().openOutputStream(output), 80, 60);
		shadowOf(setting).receiveResult(shot, Activity.RESULT_OK, null);
		setting.findViewById(R.id.txt_bar_right).performClick();
		// Saving ends the setting screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

		// The list receives the setting screen's OK result and is given time to show the new group
		// before its texts are read.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		TestSupport.run(100);
		assertEquals("Groups\nLiving room\nAdd group\n", TestSupport.texts(list.getWindow().getDecorView()));
		ImageView picture = (ImageView) list.findViewById(R.id.groupPic);
		// The listed picture has the saved image's width of 80.
		assertEquals(80, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		((View) picture.getParent()).performClick();

		Activity detail = Robolectric.buildActivity(Activity_GroupDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("PLUG  GATEWAY0000000000001 / 2\nLiving room\n", TestSupport.texts(detail.getWindow().getDecorView()));
	}

	/** With no device stored the no-device page shows; its add-device button goes back to the devices. */
	@Test
	public void noDeviceStoredShowsTheNoDevicePage() throws Exception {
		Activity_GroupList list = Robolectric.buildActivity(Activity_GroupList.class, new Intent()).setup().get();
		assertEquals("Groups\nNo devices yet.\nShop\nAdd device\n", TestSupport.texts(list.getWindow().getDecorView()));
		list.findViewById(R.id.btnAddDevice).performClick();
		// The add-device button closes the group list.
		assertTrue(list.isFinishing());
	}
}
