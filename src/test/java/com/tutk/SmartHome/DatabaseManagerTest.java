/*
 * Checks on a DatabaseManager that accessories are stored per device UID and removed with their
 * device. A lamp and a gateway are stored, and the gateway's unreported accessory is pruned. The
 * gateway is then deleted in its settings order, and finally the lamp through its accessory. After
 * each step the test asserts that the other device is left intact.
 */
package com.tutk.SmartHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tutk.TestSupport;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The store's deletion rules, which the settings and the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private static final String LAMP = "FRAGLAMP000000000001", GATE = "GATEWAY0000000000001";
	private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() throws Exception {
		TestSupport.resetParse();
	}

	@Test
	public void accessoriesFollowTheirDevice() {
		db.addSmartDevBase(LAMP, ClassCode.Fragrance_Lamp, "Prod_Name", "Lamp", "lamp2024", 0, null);
		db.addSmartDevBase(GATE, ClassCode.TUTKGateway, "Gateway", "Hall", "gate2024", 0, null);
		db.addAccessory(LAMP, 1, AccessoryType.Fragrance_Lamp, null);
		db.addAccessory(GATE, 1, AccessoryType.LIGHT, "/light");
		db.addAccessory(GATE, 2, AccessoryType.PLUG, null);
		assertTrue(db.haveAccessory(GATE, 1, AccessoryType.LIGHT));
		// The type must match as well: aid 1 stored as a light is not found as a plug.
		assertFalse(db.haveAccessory(GATE, 1, AccessoryType.PLUG) || db.haveAccessory(LAMP, 2, AccessoryType.Fragrance_Lamp));
		Accessory light = db.getAccessoryByUIDAID(GATE, 1);
		assertEquals(AccessoryType.LIGHT, light.getType());
		assertEquals("/light", db.getAccessoryPicPathByUIDAID(GATE, 1));
		// An unknown accessory id gives null rather than an exception.
		assertNull(db.getAccessoryByUIDAID(GATE, 3));
		// Counts every stored accessory across both devices: one on the lamp and two on the
		// gateway.
		assertEquals(3, db.getAccessories().size());

		// a gateway reports only its light now: the plug goes, the lamp's accessory stays
		db.deleteDisconnectAccessoryByAccList(GATE, Collections.singletonList(light));
		assertFalse(db.haveAccessory(GATE, 2, AccessoryType.PLUG));
		assertTrue(db.haveAccessory(GATE, 1, AccessoryType.LIGHT) && db.haveAccessory(LAMP, 1, AccessoryType.Fragrance_Lamp));

		// deleting the gateway as its settings do: group links, empty groups, accessories, device
		int group = (int) db.addGroup("Downstairs", null);
		// Linking the light puts the group in use; its links are removed before deleteNoUsedGroup
		// runs, and the assert below expects no group left.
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
}
