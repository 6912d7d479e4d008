/*
 * These tests check IOTCHomeAutomationCtrl's frame handling against frames built here: makeCmdData
 * for building, checkRDTRecvData for splitting one read into frames, and parseRDTRecvData for
 * decoding a reply. The device version decides the length width: null and 1.0.0 use one length
 * byte, and 1.1.0 adds a second.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.dev.CMDType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The frame rules: 'IOTC' LEN STAGE OP BODY 'GC', LEN one byte, or two from device version 1.1.0 on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	/**
	 * Version 1.1.0 is the first to use the two-byte length.
	 */
	private static final char[] NEW = {1, 1, 0};

	/** A frame of stage 5, in the new format when wide. */
	private static byte[] frame(boolean wide, int op, int... body) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.writeBytes("IOTC".getBytes());
		// The length counts the body plus three bytes: the stage, the op, and the zero byte after
		// the op.
		f.write(body.length + 3);
		// In the wide format the length's high byte follows its low byte, and it is always zero
		// here.
		if (wide)
			f.write(0);
		f.writeBytes(new byte[] {5, (byte) op, 0});
		f.writeBytes(bytes(body));
		f.writeBytes("GC".getBytes());
		return f.toByteArray();
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static SHACMDRESULT parse(char[] devVer, byte[] frame, CMDType type) {
		// SHACMDRESULTALL is an inner class, so it needs an enclosing controller instance.
		IOTCHomeAutomationCtrl.SHACMDRESULTALL out = new IOTCHomeAutomationCtrl().new SHACMDRESULTALL();
		// parse fails the test unless the frame decodes and its operation is the expected type.
		assertTrue(IOTCHomeAutomationCtrl.parseRDTRecvData(devVer, frame.length, frame, out));
		assertEquals(type, out.data.operation);
		return out.data;
	}

	@Test
	public void makeCmdDataWritesTheLengthInTheDevicesFormat() {
		byte[] body = {'a', 'b'};
		assertArrayEquals(frame(false, 7, 'a', 'b'), IOTCHomeAutomationCtrl.makeCmdData(null, (short) 7, (byte) 5, 2, body));
		assertArrayEquals(frame(false, 7, 'a', 'b'), IOTCHomeAutomationCtrl.makeCmdData(new char[] {1, 0, 0}, (short) 7, (byte) 5, 2, body));
		assertArrayEquals(frame(true, 7, 'a', 'b'), IOTCHomeAutomationCtrl.makeCmdData(NEW, (short) 7, (byte) 5, 2, body));
		// With version 1.1.0, op 29 with no body is still expected in the one-byte length form.
		assertArrayEquals(frame(false, 29), IOTCHomeAutomationCtrl.makeCmdData(NEW, (short) 29, (byte) 5, 0, null));
	}

	@Test
	public void checkRDTRecvDataSplitsTheFramesOfOneRead() {
		byte[] old = concat(frame(false, 7, 1), frame(false, 17, 1, 3, 0, 0, 0));
		// The returned numbers are the frame lengths: 4 + 1 + 3 + 1 + 2 = 11 for the one-byte
		// body, and 15 for the five-byte body.
		assertArrayEquals(new int[] {11, 15}, IOTCHomeAutomationCtrl.checkRDTRecvData(null, old.length, old));
		byte[] wide = concat(frame(true, 7, 1), frame(true, 17, 1, 3, 0, 0, 0));
		// Wide frames are each one byte longer, giving 12 and 16.
		assertArrayEquals(new int[] {12, 16}, IOTCHomeAutomationCtrl.checkRDTRecvData(NEW, wide.length, wide));
	}

	@Test
	public void parseRDTRecvDataDecodesReplies() {
		SHACMDRESULT auth = parse(null, frame(false, 7, 1), CMDType.TYPE_7_CLIENT_AUTHENTICATION);
		assertEquals(1, ((SHACMDRESULT_4_Cmd_7_Client_Authentication) auth)._7_password.pResponse);

		// The body is a count of 2, then the types 3 and 40, each as four bytes with the low byte
		// first.
		SHACMDRESULT types = parse(null, frame(false, 17, 2, 3, 0, 0, 0, 40, 0, 0, 0), CMDType.TYPE_17_GET_ALL_TYPE);
		assertEquals(Arrays.asList(3, 40), ((SHACMDRESULT_4_Cmd_17_GetAllType) types)._17_get_all_type.pGetAllType);

		// The record holds AID 1, type 3, two entries, then code 1 with value 1, and name code 253
		// with the two units 'P' and '1'.
		int[] record = {1, 3, 0, 0, 0, 2, 1, 1, 1, 0, 0xFD, 2, 'P', 0, '1', 0};
		int[] body = new int[3 + record.length];
		// The body's three header bytes are the total count, the index and the amount, followed by
		// the record itself.
		body[0] = 1;
		body[2] = 1;
		System.arraycopy(record, 0, body, 3, record.length);
		SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE items = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) parse(NEW,
				frame(true, 24, body), CMDType.TYPE_24_GET_ACCESSORY_ITEMS);
		assertEquals(Arrays.asList(1, 0, 1, true), Arrays.asList(items.nTotalcount, items.nCountIndex, items.nAmount, items.isLastCMD));
		// The record bytes come through unchanged for AccessoryFactory to decode later.
		assertArrayEquals(bytes(record), items.p_N_DataInfo);
	}
}
