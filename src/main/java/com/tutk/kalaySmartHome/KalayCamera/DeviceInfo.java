package com.tutk.kalaySmartHome.KalayCamera;

import android.graphics.Bitmap;

/**
 * A stored IP camera as read from the SmartDevBase table: row id, the camera's UUID, name, UID,
 * view account and password, a status text, the event-notification flag, the channel and the last
 * snapshot (may be null).
 */
public class DeviceInfo {

	public long dbId;
	public String uuid;
	public String name;
	public String uid;
	public String account;
	public String password;
	public String status;
	public int eventNotification;
	public int channel;
	public Bitmap snapshot;
	public boolean ShowTipsForFormatSDCard;

	public DeviceInfo(long dbId, String uuid, String name, String uid, String account, String password, String status, int eventNotification, int channel, Bitmap snapshot) {
		this.dbId = dbId;
		this.uuid = uuid;
		this.name = name;
		this.uid = uid;
		this.account = account;
		this.password = password;
		this.status = status;
		this.eventNotification = eventNotification;
		this.channel = channel;
		this.snapshot = snapshot;
	}
}
