package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tutk.TestSupport;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The store rules the start list, the type grid and the settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private static final String LAMP = "FRAGLAMP000000000001", GATE = "GATEWAY0000000000001";
	private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	@Test
	public void storedDeviceReadsBackAndTakesNewNameAndPassword() {
		assertFalse(db.haveAnyDevice());
		assertTrue(db.addSmartDevBase(LAMP, ClassCode.Fragrance_Lamp, "Prod_Name", "Living room", "lamp2024", 0, "/pic") > 0);
		db.addSmartDevBase(GATE, ClassCode.TUTKGateway, "Gateway", "Hall", "gate2024", 2, null);
		assertTrue(db.haveSmartDevBase(LAMP) && !db.haveSmartDevBase("FRAGLAMP000000000002"));

		// the mains' own query
		Cursor c = db.getReadableDatabase().query("SmartDevBase", new String[] { "mstrUid", "musClassCode", "mstrProdName", "mstrName", "mstrPwd", "mnSmartLoc", "snapshot" },
				null, null, null, null, "_id LIMIT 1000");
		assertTrue(c.moveToNext());
		assertEquals(LAMP, c.getString(0));
		assertEquals(ClassCode.Fragrance_Lamp, ClassCode.map((short) c.getInt(1)));
		assertEquals("Prod_Name Living room lamp2024 0", c.getString(2) + " " + c.getString(3) + " " + c.getString(4) + " " + c.getInt(5));
		assertNull(c.getBlob(6));
		assertTrue(c.moveToNext() && c.getString(0).equals(GATE) && c.getInt(5) == 2 && !c.moveToNext());
		c.close();
		assertEquals("/pic", db.getPicPathByDeviceUID(LAMP));

		assertEquals(1, db.updateSmartHomeDeviceNameByUID(LAMP, "Bedroom"));
		assertEquals(0, db.updateSmartHomeDeviceNameByUID("FRAGLAMP000000000002", "Bedroom"));
		db.updateDevicePasswordByDeviceUId(LAMP, "Strong2024");
		assertEquals("Strong2024", db.getDevicePasswordByDeviceUID(LAMP));
		assertEquals("gate2024", db.getDevicePasswordByDeviceUID(GATE));
	}

	@Test
	public void accessoriesFollowTheirDevice() {
		db.addSmartDevBase(LAMP, ClassCode.Fragrance_Lamp, "Prod_Name", "Lamp", "lamp2024", 0, null);
		db.addSmartDevBase(GATE, ClassCode.TUTKGateway, "Gateway", "Hall", "gate2024", 0, null);
		db.addAccessory(LAMP, 1, AccessoryType.Fragrance_Lamp, null);
		db.addAccessory(GATE, 1, AccessoryType.LIGHT, "/light");
		db.addAccessory(GATE, 2, AccessoryType.PLUG, null);
		assertTrue(db.haveAccessory(GATE, 1, AccessoryType.LIGHT));
		assertFalse(db.haveAccessory(GATE, 1, AccessoryType.PLUG) || db.haveAccessory(LAMP, 2, AccessoryType.Fragrance_Lamp));
		Accessory light = db.getAccessoryByUIDAID(GATE, 1);
		assertEquals(AccessoryType.LIGHT, light.getType());
		assertEquals("/light", db.getAccessoryPicPathByUIDAID(GATE, 1));
		assertNull(db.getAccessoryByUIDAID(GATE, 3));
		assertEquals(3, db.getAccessories().size());

		// a gateway reports only its light now: the plug goes, the lamp's accessory stays
		db.deleteDisconnectAccessoryByAccList(GATE, Collections.singletonList(light));
		assertFalse(db.haveAccessory(GATE, 2, AccessoryType.PLUG));
		assertTrue(db.haveAccessory(GATE, 1, AccessoryType.LIGHT) && db.haveAccessory(LAMP, 1, AccessoryType.Fragrance_Lamp));

		// deleting the gateway as its settings do: group links, empty groups, accessories, device
		int group = (int) db.addGroup("Downstairs", null);
		db.addGroupAccessory(group, (int) light.getDatabasePrimaryKey());
		for (Accessory acc : db.getAccessoriesByUID(GATE))
			db.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
		db.deleteNoUsedGroup();
		db.deleteAccessoryByUID(GATE);
		db.deleteDeviceByDeviceUID(GATE);
		assertTrue(db.getAllGroups().isEmpty() && db.getAccessoriesByUID(GATE).isEmpty() && !db.haveSmartDevBase(GATE));
		assertTrue(db.haveSmartDevBase(LAMP) && db.getAccessoriesByUID(LAMP).size() == 1);

		// a lamp is an accessory and a device: deleting the accessory with its device leaves nothing
		db.deleteAccessoryByUIDAID(LAMP, 1, true);
		assertFalse(db.haveAnyDevice() || db.getAccessories().size() > 0);
	}

	@Test
	public void deviceSortKeptOnceInOrder() {
		for (int type : new int[] { 43, 1, 43 })
			if (!db.haveDeviceSort(type))
				db.addDeviceSort(type);
		assertEquals(Arrays.asList(43, 1), db.getDeivceSorts());
		db.deleteDeiviceIndexByType(43);
		assertEquals(Collections.singletonList(1), db.getDeivceSorts());
		assertFalse(db.haveDeviceSort(43));
	}
}
