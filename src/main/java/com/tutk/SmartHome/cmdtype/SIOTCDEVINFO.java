/*
 * Serializable record of one device: UID, IP and port, class code, product name, password, and the
 * response codes from password, change-password and set-WiFi commands.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.ClassCode;

import java.io.Serializable;

public class SIOTCDEVINFO implements Serializable {
	public String uid;
	public String ip;
	public short port;
	public ClassCode dev_class_code;
	public String dev_product_name;
	public String dev_password;
	public short dev_pass_response;
	public short dev_change_pass_response;
	public short dev_new_set_wifi_response;
	public boolean bAlreadyInDevList;
}
