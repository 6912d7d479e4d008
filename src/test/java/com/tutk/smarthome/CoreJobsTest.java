package com.tutk.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tutk.IOTC.standin.Gateway;
import com.tutk.IOTC.standin.GatewayStandIn;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayPassWordListener;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs against a gateway: SmartDevFactory → TUTK_Gateway → controller → transport → stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	private static final String GW = "GATEWAY0000000000001", LAMP = "FRAGLAMP000000000001";

	private final Recorder rec = new Recorder();
	private final List<TUTK_Gateway> opened = new ArrayList<>();
	private GatewayStandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = GatewayStandIn.start(0, null);
		System.setProperty("iotc.port", String.valueOf(standIn.getPort()));
		AllDeviceList.mDeviceList.clear();
		AllDeviceList.mAccessoryList = new ArrayList<>();
	}

	/** Closes every session before the stand-in stops, so that no device of this test reconnects during the next. */
	@After
	public void tearDown() throws Exception {
		List<Thread> closing = new ArrayList<>();
		for (TUTK_Gateway g : opened) {
			closing.add(new Thread(() -> g.mIotcHACtrl.disconnect(g.mstrUid)));
			closing.get(closing.size() - 1).start();
		}
		for (Thread t : closing)
			t.join();
		standIn.stop();
	}

	/** Adds a device as the app does, with the recorder on every delegate; waits until connected and its version read. */
	private TUTK_Gateway open(String uid, ClassCode code, String pwd) throws Exception {
		TUTK_Gateway g = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(uid, code, pwd, "Gateway", "Home", 0,
				rec.as(IRegisterSmartDevListener.class));
		g.delegate_Gateway_Sensor = rec.as(IRegisterGatewaySensorListener.class);
		g.delegate_Gateway_Wifi = rec.as(IRegisterGatewayWIFIListener.class);
		g.delegate_Gateway_PassWord = rec.as(IRegisterGatewayPassWordListener.class);
		g.delegate_Gateway_Setting = rec.as(IRegisterGatewaySettingListener.class);
		opened.add(g);
		AllDeviceList.mDeviceList.add(g);
		rec.await("connectionStatusChanged", a -> uid.equals(a[0]) && a[1] == DevConnStatus.DevConnected);
		g.cmd29QueryDeviceVersionFunction();
		rec.await("receive_29_DevVer", uid);
		return g;
	}

	private TUTK_Gateway open() throws Exception {
		return open(GW, ClassCode.TUTKGateway, "gate2024");
	}

	private Gateway.Accessory held(String uid, int aid) {
		return standIn.gateway(uid).accessory(aid);
	}

	@Test
	public void connectsAndReadsTheVersion() throws Exception {
		TUTK_Gateway g = open();
		assertEquals(DevConnStatus.DevConnected, g.mConnStatus);
		assertArrayEquals(new char[] {1, 0, 0}, g.mIotcHACtrl.devVer);
	}

	@Test
	public void queriesClassCodeAndNameThenAuthenticates() throws Exception {
		new IOTCHomeAutomationCtrl().queryDeviceClassCodeAndProdName(GW, "gate2024", 15, rec.as(QueryDeviceObserver.class));
		Object[] done = rec.await("queryDeviceCompleted", a -> true);
		assertEquals("Gateway", done[0]);
		assertEquals(ClassCode.TUTKGateway, done[1]);
		assertEquals((short) 1, rec.await("queryDevicePasswordCompleted", a -> "gate2024".equals(a[0]))[1]);

		TUTK_Gateway g = open();
		g.cmd7ClientAuthentication("gate2024");
		assertEquals(true, rec.await("receiveGatewayPassWord", a -> a[1] == CMDType.TYPE_7_CLIENT_AUTHENTICATION)[2]);
		g.cmd7ClientAuthentication("wrong");
		assertEquals(false, rec.await("receiveGatewayPassWord", GW)[2]);
	}

	@Test
	public void listsTypesThenTheAccessoriesOfEach() throws Exception {
		TUTK_Gateway g = open();
		g.cmdGetAllType();
		@SuppressWarnings("unchecked")
		ArrayList<Integer> types = (ArrayList<Integer>) rec.await("receiveSensorAllType", GW)[1];
		assertEquals(Arrays.asList(2, 3, 11, 14, 40), types);
		assertEquals(5, AllDeviceList.get17CMDInfo(RuntimeEnvironment.getApplication(), GW, types, 0));
		List<String> got = new ArrayList<>();
		for (int i = 0; i < types.size(); i++) {
			Object[] a = rec.await("receiveAccessoryAll", GW);
			assertEquals(true, a[4]);
			for (Accessory acc : (Accessory[]) a[3])
				got.add(acc.getAID() + " " + acc.getType() + " " + acc.getName());
		}
		assertEquals(Arrays.asList("1 LIGHT Hall light", "2 PLUG Desk plug", "3 DOOR_SENSOR Front door",
				"4 PIR_SENSOR Corridor", "5 FAN Ceiling fan"), got);
	}

	/** The gateway's first accessory of type (cmd 24), kept in AllDeviceList as the screens do. */
	private Accessory listed(TUTK_Gateway g, AccessoryType type) throws Exception {
		g.cmdGetAccessoryItems(type);
		Accessory acc = ((Accessory[]) rec.await("receiveAccessoryAll", g.mstrUid)[3])[0];
		acc.setIotcHACtrl(g.mIotcHACtrl);
		AllDeviceList.mAccessoryList.add(acc);
		return acc;
	}

	/** Takes the next 27/28 reply: merges its records into AllDeviceList as the screens do, returns the parsed accessory. */
	private Accessory reply(String uid) throws Exception {
		Object[] raw = rec.await("receive_27_28_Only_N_DataInfo", uid);
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList,
				(Integer) raw[1], (byte[]) raw[2]);
		return ((Accessory[]) rec.await("receive_27_28_AccessoryUpdate", uid)[2])[0];
	}

	@Test
	public void queriesAndEditsPlugLightFanAndFragranceLamp() throws Exception {
		TUTK_Gateway g = open();
		Accessory plug = listed(g, AccessoryType.PLUG);
		plug.sendCMD27QueryFunction();
		assertEquals("60.2500", reply(GW).getWatt());
		plug.sendChangeSmartPlugOpenStatus(0);
		reply(GW);
		assertArrayEquals(new int[] {0}, held(GW, 2).values.get(1));
		assertEquals(0, AllDeviceList.getAccByUIDAID(GW, 2).getSmartPlugOpenStatus());

		Accessory light = listed(g, AccessoryType.LIGHT);
		light.sendCMD27QueryFunction();
		assertEquals(0xFFFFA000, reply(GW).getColor());
		light.sendChangeBrightness(30);
		reply(GW);
		assertArrayEquals(new int[] {30}, held(GW, 1).values.get(3));
		assertEquals(30, AllDeviceList.getAccByUIDAID(GW, 1).getBrightness());

		Accessory fan = listed(g, AccessoryType.FAN);
		fan.sendCMD27QueryFunction();
		assertEquals(2, reply(GW).getFanAirVolume());
		fan.sendChangeFanAirVolume(3);
		reply(GW);
		assertArrayEquals(new int[] {3}, held(GW, 5).values.get(5));
		assertEquals(3, AllDeviceList.getAccByUIDAID(GW, 5).getFanAirVolume());

		Accessory lamp = listed(open(LAMP, ClassCode.Fragrance_Lamp, "lamp2024"), AccessoryType.Fragrance_Lamp);
		lamp.sendCMD27QueryFunction();
		assertEquals(2, reply(LAMP).getFragranceRank());
		lamp.sendChangeLightColours(1);
		reply(LAMP);
		assertArrayEquals(new int[] {0, 1, 0}, held(LAMP, 1).values.get(13));
		assertEquals(1, AllDeviceList.getAccByUIDAID(LAMP, 1).getLightColours());
		assertEquals(30, AllDeviceList.getAccByUIDAID(GW, 1).getBrightness());
	}

	@Test
	public void listsGetsAndSetsWifi() throws Exception {
		TUTK_Gateway g = open();
		g.cmd11GetWifiList();
		@SuppressWarnings("unchecked")
		List<_11_Wifilist> list = (List<_11_Wifilist>) rec.await("receiveWiFilist", GW)[1];
		List<String> seen = new ArrayList<>();
		for (_11_Wifilist w : list)
			seen.add(w.mSSID.replaceAll("\u0000+$", "") + " " + w.mSecurity + " " + w.nSignal);
		assertEquals(Arrays.asList("HomeNet WPA2-PSK 38", "Office WPA-PSK 30", "Guest NONE 21"), seen);

		g.cmd16GetWiFi();
		assertEquals(list.get(0).mSSID, ((Gi_16_GetWifi) rec.await("receivesetGetWiFi", GW)[1]).getSSID());

		g.cmd15NewSetWifi(list.get(1).mSSID, "office2024");
		assertEquals(1, rec.await("receivesetWiFiResponse", GW)[1]);
		assertEquals("Office", standIn.gateway(GW).ssid);
		assertEquals("office2024", standIn.gateway(GW).passphrase);
	}

	@Test
	public void changesThePassword() throws Exception {
		TUTK_Gateway g = open();
		g.cmd8ChangePassword("gate2024", "gate2025");
		Object[] ok = rec.await("receiveGatewaySetting", GW);
		assertEquals(CMDType.TYPE_8_CHANGE_PASSWORD, ok[1]);
		assertEquals(true, ok[2]);
		assertEquals("gate2025", standIn.gateway(GW).password);
		g.cmd8ChangePassword("gate2024", "other");
		assertEquals(false, rec.await("receiveGatewaySetting", GW)[2]);
		assertEquals("gate2025", standIn.gateway(GW).password);
	}

	@Test
	public void deletesAnAccessory() throws Exception {
		open().cmd20DeleteAccessoryItems(1, new int[] {4});
		Object[] a = rec.await("receiveDeleteAccessory", GW);
		assertEquals(1, a[1]);
		assertArrayEquals(new int[] {4}, (int[]) a[2]);
		assertNull(held(GW, 4));
	}

	@Test
	public void pairsTheWaitingAccessory() throws Exception {
		open().cmdAddAccessoryItems();
		Object[] a = rec.await("receiveAccessoryAll", GW);
		assertEquals(Arrays.asList(1, 1, true), Arrays.asList(a[1], a[2], a[4]));
		Accessory acc = ((Accessory[]) a[3])[0];
		assertEquals("6 SMOKE_SENSOR Kitchen smoke", acc.getAID() + " " + acc.getType() + " " + acc.getName());
		assertNotNull(held(GW, 6));
	}

	@Test
	public void lanSearchReportsEveryDeviceThenCompletes() throws Exception {
		new IOTCHomeAutomationCtrl().beginLanSearch(5000, rec.as(LanSearchResultObserver.class), new int[] {0xF4}, null);
		rec.await("lanSearchCompleted", a -> true);
		List<String> uids = new ArrayList<>();
		for (Recorder.Call c : rec.calls)
			if (c.name().equals("lanSearchUpdate"))
				uids.add(((SIOTCDEVINFO) c.args()[0]).uid);
		assertEquals(Arrays.asList("FRAGLAMP000000000001", "FRAGLAMP000000000002", GW, "IPCAMERA000000000001"), uids);
	}
}
