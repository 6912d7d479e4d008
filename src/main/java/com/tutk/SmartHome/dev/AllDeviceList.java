package com.tutk.smarthome.dev;

import android.content.Context;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App-wide registry of the devices and of the accessories they report. Lookups compare UIDs
 * exactly and return the first match, or null.
 */
public class AllDeviceList {

	public static List<SmartDevBase> mDeviceList = new ArrayList<SmartDevBase>();
	/**
	 * Not final: screens replace it with the list AccessoryFactory._N_27_28_DataInfoMergerAcc
	 * returns.
	 */
	public static List<Accessory> mAccessoryList = new ArrayList<Accessory>();

	public static TUTK_Gateway getGatewayByUID(String uid) {
		for (SmartDevBase dev : mDeviceList) {
			if (dev instanceof TUTK_Gateway && dev.mstrUid.equals(uid))
				return (TUTK_Gateway) dev;
		}
		return null;
	}

	public static Accessory getAccByUID(String uid) {
		for (Accessory acc : mAccessoryList) {
			if (acc.getUID().equals(uid))
				return acc;
		}
		return null;
	}

	public static Accessory getAccByUIDAID(String uid, int aid) {
		for (Accessory acc : mAccessoryList) {
			if (acc.getUID().equals(uid) && acc.getAID() == aid)
				return acc;
		}
		return null;
	}

	/**
	 * Returns a new list, so callers may clear or change it without touching mAccessoryList.
	 */
	public static List<Accessory> getAcclist(ArrayList<AccessoryType> types) {
		List<Accessory> list = new ArrayList<Accessory>();
		for (Accessory acc : mAccessoryList) {
			if (types.contains(acc.getType()))
				list.add(acc);
		}
		return list;
	}

	public static List<Accessory> getAcclist(AccessoryType type) {
		ArrayList<AccessoryType> types = new ArrayList<AccessoryType>();
		types.add(type);
		return getAcclist(types);
	}

	/**
	 * Removes the entry equal to acc: same UID, AID and type.
	 */
	public static void deleAccItem(Accessory acc) {
		mAccessoryList.remove(acc);
	}

	public static void deleAccItem(String uid, int aid) {
		mAccessoryList.remove(getAccByUIDAID(uid, aid));
	}

	/**
	 * Called after an accessory is deleted: the device goes only when none of its accessories is
	 * left, so a gateway stays while its own entry or another sensor remains.
	 */
	public static void deleDeviceByUID(String uid) {
		if (getAccByUID(uid) == null)
			deleGatewayByUID(uid);
	}

	/**
	 * Removes the device and every accessory it reported.
	 */
	public static void deleGatewayByUID(String uid) {
		Iterator<SmartDevBase> devIter = mDeviceList.iterator();
		while (devIter.hasNext()) {
			if (devIter.next().mstrUid.equals(uid)) devIter.remove();
		}
		Iterator<Accessory> accIter = mAccessoryList.iterator();
		while (accIter.hasNext()) {
			if (accIter.next().getUID().equals(uid)) accIter.remove();
		}
	}

	public static void updateDeviceNameByUID(String uid, String name) {
		for (SmartDevBase dev : mDeviceList) {
			if (dev.mstrUid.equals(uid)) dev.mstrName = name;
		}
	}

	public static void updateDevicePASSwordByUID(String uid, String pwd) {
		for (SmartDevBase dev : mDeviceList) {
			if (dev.mstrUid.equals(uid)) dev.mstrPwd = pwd;
		}
	}

	/**
	 * Asks the gateway for the accessories of each type in types (from a cmd 17 reply) with one
	 * cmd 24 each. Each request sent gets one last reply, so the result is cmdCount, the replies
	 * already pending, plus the number of requests sent. A null list or an unknown gateway sends
	 * nothing.
	 */
	public static int get17CMDInfo(Context context, String uid, ArrayList<Integer> types, int cmdCount) {
		TUTK_Gateway gateway = getGatewayByUID(uid);
		if (gateway == null || types == null)
			return cmdCount;
		for (Integer type : types) {
			if (gateway.mIotcHACtrl.hacmd_24GetAccessoryItems(uid, type) == 0)
				cmdCount++;
		}
		return cmdCount;
	}
}
