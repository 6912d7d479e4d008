/*
 * Checks that the camera cell on the main device grid counts the stored IP cameras and opens
 * MultiViewActivity, where each camera gets a tile with its name, its saved snapshot and its
 * connection state. The test stores two cameras and one grid sort, and writes a snapshot file for
 * only the first camera. It then clicks through from ActivityDevicesMain and waits for both tiles
 * to settle.
 */
package com.tutk.kalaySmartHome.KalayCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.TestSupport;
import com.tutk.kalaySmartHome.ActivityDevicesMain;
import com.tutk.smarthome.dev.ClassCode;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The stored IP cameras as tiles with name, snapshot and the state the camera reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiViewActivityTest {

	/** The camera lists are static: none left from another test, none left for the next. */
	@Before
	@After
	public void clearCameras() {
		ActivityDevicesMain.mCameraList.clear();
		MultiViewActivity.DeviceList.clear();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	/** From the main screen's camera cell: a tile per stored camera with its snapshot, online or failed as its connection goes. */
	@Test
	public void cameraCellShowsEachCameraWithItsState() throws Exception {
		// standIn is stopped in the finally block, so it is stopped whichever assertion fails.
		GatewayStandIn standIn = TestSupport.startStandIn();
		try {
			DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
			db.addSmartDevBase("IPCAMERA000000000001", ClassCode.IP_Camera, "IP Camera", "Front door", "cam12345", 0, null);
			db.addSmartDevBase("IPCAMERA000000000099", ClassCode.IP_Camera, "IP Camera", "Garage", "cam12345", 0, null);
			// Storing a single sort gives the main grid exactly one cell, which is the cell the
			// wait below expects.
			db.addDeviceSort(4);
			// The snapshot is a 64x48 image named after the first camera's UID, and it is written
			// only for that camera.
			GridViewGalleryActivityTest.png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "IPCAMERA000000000001"), 64, 48);
			ActivityDevicesMain main = Robolectric.buildActivity(ActivityDevicesMain.class, new Intent()).setup().get();
			GridView grid = (GridView) main.findViewById(R.id.gridview_main);
			TestSupport.waitFor("the camera cell", () -> grid.getChildCount() == 1);
			// The cell text includes the count of stored cameras, which is two here.
			assertTrue(TestSupport.texts(grid).contains("2\n"));
			grid.performItemClick(grid.getChildAt(0), 0, 0);

			MultiViewActivity view = Robolectric.buildActivity(MultiViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			GridView tiles = (GridView) view.findViewById(R.id.gridview_cameras);
			// The tiles keep their storage order: Front door reports Online, and Garage, whose UID
			// ends in 99, reports a failed connection.
			TestSupport.waitFor("both states", () -> TestSupport.texts(tiles).equals("Front door\nOnline\nGarage\nThe connection failed.\n"));
			// A width of 64 shows that the tile's image is the file written above and not a
			// default drawable.
			assertEquals(64, ((BitmapDrawable) ((ImageView) tiles.getChildAt(0).findViewById(R.id.img_camera_snapshot)).getDrawable()).getBitmap().getWidth());
		} finally {
			standIn.stop();
		}
	}
}
