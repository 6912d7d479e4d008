/*
 * Mutable holder for one fan's database id, identifiers, nickname, view credentials and status
 * text, plus runtime state; a new instance starts powered on, offline and with a connect count of
 * zero.
 */
package com.tutk.kalaySmartHome.fan;

public class FanInfo {
	public boolean Online;
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public boolean powerOn;
	public int connect_count = 0;
	
	public FanInfo( long db_id, String uuid, String nickname, String uid, String view_acc, String view_pwd, String status){
		DBID=db_id;
		UUID=uuid;
		NickName=nickname;
		UID=uid;
		View_Account=view_acc;
		View_Password=view_pwd;
		Status=status;
		powerOn=true;
	}
	
}
