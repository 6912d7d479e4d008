/*
 * These tests build accessory records byte by byte and run them through AccessoryFactory's
 * decoders. byteTo_N_19_24_DataInfo turns Record A lists into Accessory objects, and
 * _N_27_28_DataInfoMergerAcc applies Record B updates to an existing list by UID and AID. A record
 * starts with the AID byte and the type as four bytes, low byte first. Entries are a code, a
 * count, and that many u16 values, low byte first. Record A also has an entry amount before its
 * entries; Record B has exactly one entry.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.Accessory.Function_Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Accessory records: Record A (cmd 19/24) and Record B (cmd 27/28/30), merging and value decoding. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryRecordsTest {

	/** A function entry: code, then its u16 values. */
	private static int[] fn(int code, int... values) {
		// The function code is followed by its values, so length minus one is the value count that
		// entry writes.
		int[] f = new int[1 + values.length];
		f[0] = code;
		System.arraycopy(values, 0, f, 1, values.length);
		return f;
	}

	/** The name entry (code 253), as UTF-16 units. */
	private static int[] name(String text) {
		// Each UTF-16 unit becomes one u16 value; "Hall" gives four values.
		return fn(253, text.chars().toArray());
	}

	private static void head(ByteArrayOutputStream b, int aid, int type) {
		b.write(aid);
		// Only the type's low byte is written, followed by three zero bytes, so types above 255
		// cannot be expressed here.
		b.writeBytes(new byte[] {(byte) type, 0, 0, 0});
	}

	private static void entry(ByteArrayOutputStream b, int[] fn) {
		b.write(fn[0]);
		// The count byte is the number of u16 values, not the number of bytes.
		b.write(fn.length - 1);
		for (int i = 1; i < fn.length; i++)
			b.writeBytes(new byte[] {(byte) fn[i], (byte) (fn[i] >> 8)});
	}

	/** Record A: AID, type u32, function amount, the entries. */
	private static void recordA(ByteArrayOutputStream b, int aid, int type, int[]... fns) {
		head(b, aid, type);
		// The entry amount is one byte, equal to the number of entries passed.
		b.write(fns.length);
		for (int[] f : fns)
			entry(b, f);
	}

	/** Record B: AID, type u32, one entry. */
	private static void recordB(ByteArrayOutputStream b, int aid, int type, int[] fn) {
		head(b, aid, type);
		entry(b, fn);
	}

	/** A light (AID 1) and a plug (AID 2) of gateway uid, as cmd 24 lists them. */
	private static List<Accessory> listed(String uid) {
		// The same two accessories are built for any uid, so lists of different gateways hold
		// matching AIDs.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		recordA(b, 1, 2, fn(1, 1), fn(3, 80), name("Hall"));
		recordA(b, 2, 3, fn(1, 1), fn(3, 60, 2500), name("Desk"));
		// The list is copied into an ArrayList so callers can append another gateway's
		// accessories.
		return new ArrayList<>(Arrays.asList(AccessoryFactory.byteTo_N_19_24_DataInfo(uid, 2, b.toByteArray())));
	}

	@Test
	public void recordAGivesOneAccessoryPerRecordAndSkipsUnknownTypes() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		recordA(b, 2, 3, fn(1, 1), fn(3, 60, 2500), name("Desk"));
		recordA(b, 9, 99, fn(1, 1), fn(5, 1, 2, 3));
		recordA(b, 1, 2, fn(1, 0), fn(3, 80), fn(5, 255, 160, 0), name("Hall"));
		Accessory[] acc = AccessoryFactory.byteTo_N_19_24_DataInfo("U", 3, b.toByteArray());
		assertEquals(3, acc.length);
		// The plug's two power values, 60 and 2500, are joined with a dot into "60.2500".
		assertEquals(Arrays.asList("U", 2, AccessoryType.PLUG, "Desk", 3, 1, "60.2500"), Arrays.asList(acc[0].getUID(),
				acc[0].getAID(), acc[0].getType(), acc[0].getName(), acc[0].getFunctionAmount(),
				acc[0].getSmartPlugOpenStatus(), acc[0].getWatt()));
		// The type-99 record still takes its slot, as null, so the array length stays 3.
		assertNull(acc[1]);
		// The colour entry 255, 160, 0 becomes 0xFFFFA000: 0xFF on top, then red 0xFF, green 0xA0
		// and blue 0x00.
		assertEquals(Arrays.asList(1, AccessoryType.LIGHT, "Hall", 0, 80, 0xFFFFA000), Arrays.asList(acc[2].getAID(),
				acc[2].getType(), acc[2].getName(), acc[2].getLightingOpenStatus(), acc[2].getBrightness(), acc[2].getColor()));
	}

	@Test
	public void anEvenEditCodeWinsOverItsOddPartner() throws Exception {
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		recordA(a, 1, 2, name("Hall"));
		recordA(a, 2, 3, name("Desk"));
		List<Accessory> list = Arrays.asList(AccessoryFactory.byteTo_N_19_24_DataInfo("U", 2, a.toByteArray()));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Each accessory gets an even code and its odd partner, with the even one sent first; the
		// assertions show the even value kept: plug status 0 and brightness 30.
		recordB(b, 2, 3, fn(2, 0));
		recordB(b, 2, 3, fn(1, 1));
		recordB(b, 1, 2, fn(4, 30));
		recordB(b, 1, 2, fn(3, 90));
		list = AccessoryFactory._N_27_28_DataInfoMergerAcc("U", list, 4, b.toByteArray());
		assertEquals(0, list.get(1).getSmartPlugOpenStatus());
		assertEquals(30, list.get(0).getBrightness());
	}

	@Test
	public void recordsGoToTheirOwnAccessory() throws Exception {
		List<Accessory> list = listed("U");
		list.addAll(listed("OTHER"));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// There is no AID 7 in this list, so this record changes nothing, and the plug's status
		// stays 1.
		recordB(b, 7, 3, fn(1, 0));
		recordB(b, 2, 3, fn(3, 70, 1234));
		recordB(b, 1, 2, fn(3, 42));
		list = AccessoryFactory._N_27_28_DataInfoMergerAcc("U", list, 3, b.toByteArray());
		assertEquals(Arrays.asList("70.1234", 42, 1), Arrays.asList(list.get(1).getWatt(), list.get(0).getBrightness(),
				list.get(1).getSmartPlugOpenStatus()));
		// Indexes 2 and 3 belong to OTHER, which keeps its listed values because the merge only
		// touches accessories of uid U.
		assertEquals(Arrays.asList("60.2500", 80), Arrays.asList(list.get(3).getWatt(), list.get(2).getBrightness()));
	}

	@Test
	public void valuesAreTheLowByteAsSignedExceptPlugPower() throws Exception {
		// The six bytes are three u16 values: 200, 261 and 128. Their low bytes read as signed are
		// -56, 5 and -128.
		Function_Status values = new Function_Status(3, 3, new byte[] {(byte) 200, 0, 5, 1, (byte) 0x80, 0});
		assertArrayEquals(new byte[] {-56, 5, -128}, AccessoryFactory.byteTo_V_FunctionCodeInfo(values));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		recordA(b, 2, 3, fn(3, 456, 40000));
		recordA(b, 1, 2, fn(3, 200));
		Accessory[] acc = AccessoryFactory.byteTo_N_19_24_DataInfo("U", 2, b.toByteArray());
		// The plug's power keeps both full u16 values, 456 and 40000, while the light's brightness
		// of 200 becomes -56.
		assertEquals("456.40000", acc[0].getWatt());
		assertEquals(-56, acc[1].getBrightness());
	}
}
