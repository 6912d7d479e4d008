/*
 * Keeps the app's local records in one SQLite file, keyed by device UID, accessory UID and AID,
 * accessory row id for groups, and UID and MID for schedules. Most work goes through private
 * helpers: args turns values into selection strings for ? placeholders, and exists, getString and
 * update run the single-table queries. Reads use getReadableDatabase and writes use
 * getWritableDatabase, and every query method closes its cursor before returning. Group membership
 * lives only in the link table of group id and accessory _id, so unlinking accessories and then
 * calling deleteNoUsedGroup clears groups left empty.
 */
package com.tutk.SmartHome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tutk.kalaySmartHome.group.GroupDB;
import com.tutk.schedule.ScheduleData;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: devices (SmartDevBase, read by the main screens with a raw query),
 * their accessories, the main screen's device-type order, groups of accessories and schedules.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "smarthome.db";
	private static final String TABLE_DEVICE = "SmartDevBase";
	private static final String TABLE_ACCESSORY = "accessory";
	private static final String TABLE_SORT = "device_sort";
	private static final String TABLE_GROUP = "device_group";
	private static final String TABLE_GROUP_ACC = "group_accessory";
	private static final String TABLE_SCHEDULE = "schedule";

	public DatabaseManager(Context context) {
		// Version 1 with no cursor factory: onCreate builds all six tables the first time the file
		// is opened, and while the version stays 1 onUpgrade is not called.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New device rows get 0 for event_notification, camera_channel and ask_format_sdcard, and
		// snapshot stays null; addSmartDevBase fills only the other columns.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mstrUid TEXT, musClassCode INTEGER, mstrProdName TEXT, mstrName TEXT, mstrPwd TEXT, mnSmartLoc INTEGER, "
				+ "event_notification INTEGER DEFAULT 0, camera_channel INTEGER DEFAULT 0, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 0, pic_path TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_ACCESSORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, aid INTEGER, type INTEGER, pic_path TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SORT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pic_path TEXT)");
		// Link table with no key or uniqueness, so adding the same pair twice stores two rows;
		// getAccessoriesByGroupID still returns that accessory once because it filters with IN.
		db.execSQL("CREATE TABLE " + TABLE_GROUP_ACC + " (group_id INTEGER, acc_id INTEGER)");
		// Schedules have no _id column; a schedule is found only by its uid and mid pair, and week
		// holds the text form that ScheduleData writes and reads back.
		db.execSQL("CREATE TABLE " + TABLE_SCHEDULE + " (uid TEXT, mid INTEGER, type INTEGER, week TEXT, start_hour INTEGER, start_minute INTEGER, end_hour INTEGER, end_minute INTEGER, "
				+ "name TEXT, onoff INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * BitmapFactory returns null when the bytes do not decode as an image.
	 */
	public static Bitmap getBitmapFromByteArray(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * SQLite selection arguments are strings, so each value goes through String.valueOf: args("x",
	 * 3) gives {"x", "3"}, and a null value becomes the text "null".
	 */
	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++)
			a[i] = String.valueOf(values[i]);
		return a;
	}

	/** True when the query has at least one row. */
	private boolean exists(String table, String where, String[] whereArgs) {
		// All columns and no ordering, since only whether a first row exists matters; a null where
		// matches every row, which is how haveAnyDevice tests for any device at all.
		Cursor c = getReadableDatabase().query(table, null, where, whereArgs, null, null, null);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/** The first column of the first row as text, or null when there is no row. */
	private String getString(String table, String column, String where, String[] whereArgs) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where, whereArgs, null, null, null);
		// With several matching rows the value comes from whichever row SQLite returns first, as
		// no order is given; a stored NULL also comes back as null.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/**
	 * Sets one text column on every matching row and returns how many rows changed, 0 when none
	 * match.
	 */
	private int update(String table, String column, String value, String where, String[] whereArgs) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return getWritableDatabase().update(table, values, where, whereArgs);
	}

	// ---- devices ----

	public boolean haveSmartDevBase(String uid) {
		return exists(TABLE_DEVICE, "mstrUid=?", args(uid));
	}

	public boolean haveAnyDevice() {
		return exists(TABLE_DEVICE, null, null);
	}

	/** Returns the new row id, or -1 on failure. */
	public long addSmartDevBase(String uid, ClassCode classCode, String prodName, String name, String pwd, int smartLoc, String picPath) {
		ContentValues values = new ContentValues();
		values.put("mstrUid", uid);
		// The class code is stored as its integer value.
		values.put("musClassCode", classCode.getValue());
		values.put("mstrProdName", prodName);
		values.put("mstrName", name);
		values.put("mstrPwd", pwd);
		values.put("mnSmartLoc", smartLoc);
		values.put("pic_path", picPath);
		return getWritableDatabase().insert(TABLE_DEVICE, null, values);
	}

	/**
	 * Only the device row goes; accessories, schedules and group links stored under the same UID
	 * stay.
	 */
	public void removeDeviceByUID(String uid) {
		deleteDeviceByDeviceUID(uid);
	}

	public void deleteDeviceByDeviceUID(String uid) {
		getWritableDatabase().delete(TABLE_DEVICE, "mstrUid=?", args(uid));
	}

	/**
	 * Returns the number of rows renamed, 0 when the UID is not stored.
	 */
	public int updateSmartHomeDeviceNameByUID(String uid, String name) {
		return update(TABLE_DEVICE, "mstrName", name, "mstrUid=?", args(uid));
	}

	public void updateDevicePasswordByDeviceUId(String uid, String pwd) {
		update(TABLE_DEVICE, "mstrPwd", pwd, "mstrUid=?", args(uid));
	}

	public String getDevicePasswordByDeviceUID(String uid) {
		return getString(TABLE_DEVICE, "mstrPwd", "mstrUid=?", args(uid));
	}

	public String getPicPathByDeviceUID(String uid) {
		return getString(TABLE_DEVICE, "pic_path", "mstrUid=?", args(uid));
	}

	public void updatePicPathByUID(String uid, String path) {
		update(TABLE_DEVICE, "pic_path", path, "mstrUid=?", args(uid));
	}

	// ---- accessories ----

	private List<Accessory> getAccessories(String where, String[] whereArgs) {
		List<Accessory> list = new ArrayList<Accessory>();
		// Ordered by _id, which AUTOINCREMENT makes rise with each insert, so accessories come
		// back in the order they were added.
		Cursor c = getReadableDatabase().query(TABLE_ACCESSORY, new String[] { "_id", "uid", "aid", "type", "pic_path" }, where, whereArgs, null, null, "_id");
		while (c.moveToNext())
			list.add(AccessoryFactory.newAccessory(c.getInt(0), c.getString(1), c.getInt(2), AccessoryType.map(c.getInt(3)), c.getString(4), 0, 0));
		c.close();
		return list;
	}

	public List<Accessory> getAccessories() {
		return getAccessories(null, null);
	}

	public List<Accessory> getAccessoriesByUID(String uid) {
		return getAccessories("uid=?", args(uid));
	}

	/** Null when the accessory is not stored. */
	public Accessory getAccessoryByUIDAID(String uid, int aid) {
		// Matches on UID and AID alone; if the same AID is stored under several types, the
		// earliest row wins.
		List<Accessory> list = getAccessories("uid=? AND aid=?", args(uid, aid));
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean haveAccessory(String uid, int aid, AccessoryType type) {
		// Unlike getAccessoryByUIDAID the type must match too, so the same AID under another type
		// counts as absent.
		return exists(TABLE_ACCESSORY, "uid=? AND aid=? AND type=?", args(uid, aid, type.getTypeID()));
	}

	/**
	 * Inserts without checking for an existing row, so the same UID, AID and type can be stored
	 * twice; haveAccessory is the test for that. Returns the row id, or -1 when the insert fails.
	 */
	public long addAccessory(String uid, int aid, AccessoryType type, String picPath) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("aid", aid);
		values.put("type", type.getTypeID());
		values.put("pic_path", picPath);
		return getWritableDatabase().insert(TABLE_ACCESSORY, null, values);
	}

	/** Deletes the rows of uid whose AID and type match no accessory in the kept list. */
	public void deleteDisconnectAccessoryByAccList(String uid, List<Accessory> keep) {
		for (Accessory stored : getAccessoriesByUID(uid)) {
			boolean kept = false;
			for (Accessory acc : keep) {
				if (acc.getAID() == stored.getAID() && acc.getType() == stored.getType())
					kept = true;
			}
			if (!kept)
				deleteAccessoryByDBID((int) stored.getDatabasePrimaryKey());
		}
	}

	public void deleteAccessoryByUID(String uid) {
		getWritableDatabase().delete(TABLE_ACCESSORY, "uid=?", args(uid));
	}

	/** With removeDevice the device row of uid goes too (an accessory that is a device itself). */
	public void deleteAccessoryByUIDAID(String uid, int aid, boolean removeDevice) {
		// Removes every type stored under this UID and AID.
		getWritableDatabase().delete(TABLE_ACCESSORY, "uid=? AND aid=?", args(uid, aid));
		if (removeDevice)
			deleteDeviceByDeviceUID(uid);
	}

	public void deleteAccessoryByDBID(int id) {
		getWritableDatabase().delete(TABLE_ACCESSORY, "_id=?", args(id));
	}

	public String getAccessoryPicPathByUIDAID(String uid, int aid) {
		return getString(TABLE_ACCESSORY, "pic_path", "uid=? AND aid=?", args(uid, aid));
	}

	public void updateAccessoryPicPathByUIDAID(String uid, int aid, String path) {
		update(TABLE_ACCESSORY, "pic_path", path, "uid=? AND aid=?", args(uid, aid));
	}

	// ---- order of the device types on the main screen ----

	public List<Integer> getDeivceSorts() {
		List<Integer> list = new ArrayList<Integer>();
		// Ordered by _id, so the list gives types in the order they were added; addDeviceSort does
		// not check for duplicates, so haveDeviceSort is the test before adding.
		Cursor c = getReadableDatabase().query(TABLE_SORT, new String[] { "type" }, null, null, null, null, "_id");
		while (c.moveToNext())
			list.add(c.getInt(0));
		c.close();
		return list;
	}

	public boolean haveDeviceSort(int type) {
		return exists(TABLE_SORT, "type=?", args(type));
	}

	public void addDeviceSort(int type) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		getWritableDatabase().insert(TABLE_SORT, null, values);
	}

	public void deleteDeiviceIndexByType(int type) {
		// Removes every row for the type; adding it again puts it at the end of the order, since
		// the new row gets a higher _id.
		getWritableDatabase().delete(TABLE_SORT, "type=?", args(type));
	}

	// ---- groups ----

	public List<GroupDB> getAllGroups() {
		List<GroupDB> list = new ArrayList<GroupDB>();
		// Groups come back in creation order.
		Cursor c = getReadableDatabase().query(TABLE_GROUP, new String[] { "_id", "name", "pic_path" }, null, null, null, null, "_id");
		while (c.moveToNext())
			list.add(new GroupDB(c.getInt(0), c.getString(1), c.getString(2)));
		c.close();
		return list;
	}

	/** Returns the new group's id. */
	public long addGroup(String name, String picPath) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("pic_path", picPath);
		// Returns -1 when the insert fails.
		return getWritableDatabase().insert(TABLE_GROUP, null, values);
	}

	public void addGroupAccessory(int groupId, int accId) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("acc_id", accId);
		getWritableDatabase().insert(TABLE_GROUP_ACC, null, values);
	}

	public List<Accessory> getAccessoriesByGroupID(int groupId) {
		// acc_id values are accessory _id row ids, so the subquery picks accessory rows by primary
		// key; results follow _id order, not the order they joined the group.
		return getAccessories("_id IN (SELECT acc_id FROM " + TABLE_GROUP_ACC + " WHERE group_id=?)", args(groupId));
	}

	/** Removes the accessory (by its row id) from every group. */
	public void deleteGroupAccessory(int accId) {
		// Only the links go; the accessory row and the group rows stay, so deleteNoUsedGroup
		// afterwards removes groups this left empty.
		getWritableDatabase().delete(TABLE_GROUP_ACC, "acc_id=?", args(accId));
	}

	/** Deletes the groups that no longer hold any accessory. */
	public void deleteNoUsedGroup() {
		// A group with no link row at all is deleted: with groups 1 and 2 and links only for group
		// 1, only group 1 remains.
		getWritableDatabase().delete(TABLE_GROUP, "_id NOT IN (SELECT group_id FROM " + TABLE_GROUP_ACC + ")", null);
	}

	// ---- schedules ----

	private static ContentValues scheduleValues(ScheduleData s) {
		// Shared by insert and update so both write the same ten columns from the same getters.
		ContentValues values = new ContentValues();
		values.put("uid", s.getSchedule_UID());
		values.put("mid", s.getSchedule_MID());
		values.put("type", s.getSchedule_Type());
		values.put("week", s.getStringSchedule_Week());
		values.put("start_hour", s.getSchedule_Stat_Hour());
		values.put("start_minute", s.getSchedule_Stat_Minute());
		values.put("end_hour", s.getSchedule_end_Hour());
		values.put("end_minute", s.getSchedule_end_Minute());
		values.put("name", s.getSchedule_name());
		values.put("onoff", s.getSchedule_onoff());
		return values;
	}

	/** Null when no schedule is stored for uid and mid. */
	public ScheduleData getScheduleDataByUidAndMid(String uid, int mid) {
		// The column order here is what the getInt and getString indexes below rely on: 0 type, 1
		// week, 2 to 5 start and end times, 6 name, 7 onoff.
		Cursor c = getReadableDatabase().query(TABLE_SCHEDULE, new String[] { "type", "week", "start_hour", "start_minute", "end_hour", "end_minute", "name", "onoff" },
				"uid=? AND mid=?", args(uid, mid), null, null, null);
		ScheduleData s = null;
		// Only the first matching row is read; if the same UID and MID were added twice, the other
		// rows are ignored here.
		if (c.moveToFirst()) {
			// A fresh seven-element array goes into the constructor and the week is then set from
			// the stored text; mid and uid come from the arguments, not from the row.
			s = new ScheduleData(mid, c.getInt(0), new int[7], c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), uid);
			s.setIntSchedule_Week(c.getString(1));
			s.setSchedule_name(c.getString(6));
			s.setSchedule_onoff(c.getInt(7));
		}
		c.close();
		return s;
	}

	public void addDeviceSchedule(ScheduleData schedule) {
		// Inserts without looking for an existing row; updateDeviceSchedule is the way to change a
		// stored one.
		getWritableDatabase().insert(TABLE_SCHEDULE, null, scheduleValues(schedule));
	}

	/** Overwrites the row stored for uid and mid with the schedule's values (its MID may differ). */
	public void updateDeviceSchedule(String uid, int mid, ScheduleData schedule) {
		// When no row matches, nothing is written and no row is inserted.
		getWritableDatabase().update(TABLE_SCHEDULE, scheduleValues(schedule), "uid=? AND mid=?", args(uid, mid));
	}

	public void deleteDeviceScheduleByUidAndMID(String uid, int mid) {
		// Removes every row stored for this UID and MID.
		getWritableDatabase().delete(TABLE_SCHEDULE, "uid=? AND mid=?", args(uid, mid));
	}
}
