/*
 * Turns a ClassCode or AccessoryType into UI resource ids and into concrete SmartDevBase objects,
 * and drives their connection lifecycle. The static lookups map codes to drawable and string ids.
 * onStart_NewSmartDev builds, initialises and connects a device in one step. createSmartDev builds
 * a device from stored fields and leaves connecting to the instance method connect, which is later
 * paired with disconnect. Codes carrying bit 0x8000 mark placeholder devices for UI testing:
 * createSmartDev builds a plain SmartDevBase for them, and connect and disconnect return early, so
 * such a device is never connected.
 */
package com.tutk.SmartHome.device;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

public class SmartDevFactory {
    public final static String TAG = "SmartDevFactory";

    /**
     * The class declares no instance fields, so the instance methods depend only on their
     * arguments.
     */
    public SmartDevFactory() {
    }

    /**
     * Sentinel returned by getIconByClassCode and getTypeStringByClassCode when a code has no
     * case; the other lookups return 0 instead. Check the results of those two methods against
     * this value, not against 0.
     */
    public final static int NULLNUMBER = 5566;

    /**
     * Maps a ClassCode to its large device icon. The outlet icon assigned first never survives,
     * because every listed case sets its own id and default sets 0, so any code without a case
     * yields 0. Several codes share an icon: SmartOutlet, SmartOutlet_STT_TypeA, AbocomOutlet and
     * TUTK_Plug all give icon_smart_outlet. A null argument throws NullPointerException at the
     * switch.
     */
    static public int getIconResIdByClasscode(ClassCode usDevClass) {
        int icon_res_id = 0;
        icon_res_id = R.drawable.icon_smart_outlet;
        switch (usDevClass) {
            case SmartOutlet: {
                icon_res_id = R.drawable.icon_smart_outlet;
            }
            break;
            case SmartPowerStrip: {
                icon_res_id = R.drawable.icon_power_strip;
            }
            break;
            case SmartIRRemote: {
                icon_res_id = R.drawable.icon_ir_remote;
            }
            break;
            case IP_Camera: {
                icon_res_id = R.drawable.icon_ip_cam;
            }
            break;
            case SmartOutlet_STT_TypeA:
            case AbocomOutlet: {
                icon_res_id = R.drawable.icon_smart_outlet;
            }
            break;
            case SmartOutlet_STT_TypeB: {
                icon_res_id = R.drawable.icon_smart_plug;
            }
            break;

            case TUTKGateway: {
                icon_res_id = R.drawable.icon_gateway;
            }
            break;
            case Sampo_AIR_CONDITIONER: {
                icon_res_id = R.drawable.icon_ir_remote;
            }
            break;
            case TUTK_Plug: {
                icon_res_id = R.drawable.icon_smart_outlet;
            }
            break;
            case TUTK_Light: {
                icon_res_id = R.drawable.icon_lighting;
            }
            break;
            case TUTK_PIR: {
                icon_res_id = R.drawable.icon_pir;
            }
            break;
            case TUTK_Door: {
                icon_res_id = R.drawable.icon_door;
            }
            break;
            case TUTK_Water: {
                icon_res_id = R.drawable.icon_water;
            }
            break;
            case TUTK_Smoke: {
                icon_res_id = R.drawable.icon_smoke;
            }
            break;
            case TUTK_Siren: {
                icon_res_id = R.drawable.icon_siren;
            }
            break;
            case TUTK_Gas: {
                icon_res_id = R.drawable.icon_gas;
            }
            break;
            case TUTK_Vibrate: {
                icon_res_id = R.drawable.icon_vibration;
            }
            break;

            case Plug_1_Dayang:
            case Plug_2_Dayang:{
                icon_res_id = R.drawable.icon_smart_outlet;
            }
                break;
            case Light_1_Dayang:
            case Light_2_Dayang: {
                icon_res_id = R.drawable.icon_lighting;
            }
                break;
            case Door_1_Dayang: {
                icon_res_id = R.drawable.icon_door;
            }
                break;
            case PIR_1_Dayang:{
                icon_res_id = R.drawable.icon_pir;
            }
                break ;
            case Fragrance_Lamp: {
                icon_res_id = R.drawable.btn_fragrance;
            }
            break;
            case FAN: {
                icon_res_id = R.drawable.icon_fl_d;
            }
            break;
            default:
                icon_res_id = 0;
                break;
        }
        return icon_res_id;
    }


    /**
     * Maps an AccessoryType to its list-row icon. icon_default survives only for the cases that
     * assign nothing: IPCAMERA_SENSOR, LEAK_SENSOR and AIR_CONDITIONER. A type with no case at all
     * falls to default and gets 0.
     */
    static public int getIconResIdByAccessoryType(AccessoryType eAccessoryType) {
        int icon_res_id = 0;
        icon_res_id = R.drawable.icon_default;
        switch (eAccessoryType) {
            case DOOR_SENSOR: {
                icon_res_id = R.drawable.icon_door_list;
            }
            break;
            case SMOKE_SENSOR: {
                icon_res_id = R.drawable.icon_smoke_list;
            }
            break;
            case IPCAMERA_SENSOR: {

            }
            break;
            case WATERLEAK_SENSOR: {
                icon_res_id = R.drawable.icon_water_list;
            }
            break;
            case PIR_SENSOR: {
                icon_res_id = R.drawable.icon_pir_list;
            }
            break;
            case LEAK_SENSOR: {

            }
            break;
            case GAS_SENSOR: {
                icon_res_id = R.drawable.icon_gas_list;
            }
            break;
            case LIGHT: {
                icon_res_id = R.drawable.btn_lighting_n;
            }
            break;
            case GATEWAY: {
                icon_res_id = R.drawable.icon_gateway;
            }
            break;
            case PLUG: {
                icon_res_id = R.drawable.icon_smartplug_list;
            }
            break;
            case IPCAM: {
                icon_res_id = R.drawable.btn_ipcam_n;
            }
            break;
            case VIBRATE_SENSOR: {
                icon_res_id = R.drawable.icon_vibration_list;

            }
            break;
            case AIR_CONDITIONER:
                break;
            case SIREN_SENSOR:{
                icon_res_id = R.drawable.icon_siren;
            }
            break;

            case Light_1_Dayang:
            case Light_2_Dayang:
                icon_res_id = R.drawable.btn_lighting_n;
                break;
            case Plug_1_Dayang:
            case Plug_2_Dayang: {
                icon_res_id = R.drawable.icon_smartplug_list;
            }
            break;
            case Door_1_Dayang: {
                icon_res_id = R.drawable.icon_door_list;
            }
            break;
            case PIR_1_Dayang: {
                icon_res_id = R.drawable.icon_pir_list;
            }
            break;
            case Fragrance_Lamp: {
                icon_res_id = R.drawable.btn_fragrance;
            }
            break;
            case FAN:{
                icon_res_id = R.drawable.icon_fl_list_d;
            }
            break;
            default:
                icon_res_id = 0;
                break;
        }
        return icon_res_id;
    }

    /**
     * Covers only the seven TUTK sensor codes (PIR, Door, Water, Smoke, Siren, Gas, Vibrate) and
     * returns their list icon. Any other code, TUTK_Plug for example, returns NULLNUMBER rather
     * than 0.
     */
    static public int getIconByClassCode(ClassCode usDevClassCode) {

        int iconid = NULLNUMBER;

        switch (usDevClassCode) {
            case TUTK_PIR:
                iconid = R.drawable.icon_pir_list;
                break;
            case TUTK_Door:
                iconid = R.drawable.icon_door_list;
                break;
            case TUTK_Water:
                iconid = R.drawable.icon_water_list;
                break;
            case TUTK_Smoke:
                iconid = R.drawable.icon_smoke_list;
                break;
            case TUTK_Siren:
                iconid = R.drawable.icon_siren_list;
                break;
            case TUTK_Gas:
                iconid = R.drawable.icon_gas_list;
                break;
            case TUTK_Vibrate:
                iconid = R.drawable.icon_vibration_list;
                break;

            default:
                iconid = NULLNUMBER;
                break;
        }

        return iconid;
    }

    /**
     * Returns an R.string title id, not a string, for the same seven sensor codes handled by
     * getIconByClassCode. Every other code gets NULLNUMBER, which must be checked before the
     * result is looked up as a resource.
     */
    static public int getTypeStringByClassCode(ClassCode usDevClassCode) {

        int titlebarid = NULLNUMBER;

        switch (usDevClassCode) {
            case TUTK_PIR:
                titlebarid = R.string.title_activity_pir;
                break;
            case TUTK_Door:
                titlebarid = R.string.title_activity_door;
                break;
            case TUTK_Water:
                titlebarid = R.string.title_activity_water;
                break;
            case TUTK_Smoke:
                titlebarid = R.string.title_activity_smoke;
                break;
            case TUTK_Siren:
                titlebarid = R.string.title_activity_siren;
                break;
            case TUTK_Gas:
                titlebarid = R.string.title_activity_gas;
                break;
            case TUTK_Vibrate:
                titlebarid = R.string.title_activity_vibrate;
                break;

            default:
                titlebarid = NULLNUMBER;
                break;
        }

        return titlebarid;
    }

    /**
     * Returns true only for TUTKGateway. Every other code gives false, including the sub-device
     * codes that the methods below also build as TUTK_Gateway objects.
     */
    static public boolean getisWiFiOrGatewayByClassCode(ClassCode usDevClassCode) {
        boolean isWiFi = false;
        switch (usDevClassCode) {
            case TUTKGateway:
                isWiFi = true;
                break;
        }

        return isWiFi;
    }

    /**
     * Builds a device for a newly added unit and, except for cameras, initialises and connects it
     * at once. The camera is constructed with the fixed user name "admin" and receives its class
     * code directly, so it skips initWithDb and connect. Every other built device gets its
     * listener first, then initWithDb stores uid, class code, product name, nickname, password and
     * area code, then connect starts. Codes with no case, such as SmartOutlet or SmartIRRemote,
     * return null without any init.
     */
    static public SmartDevBase onStart_NewSmartDev(String strUid, ClassCode usClassCode, String strPassword, String strProdName, String strDevNickName, int nAreaCode, IRegisterSmartDevListener aListener) {
        Glog.E("Developer", "onStart_NewSmartDev,strUid:" + strUid);
        SmartDevBase new_smart_dev = null;
        // This flag is set only when a case built an object, so the init-and-connect step below
        // never runs on a null device.
        boolean bSuccess_Create_Smartdev = false;

        switch (usClassCode) {
            case IP_Camera: {
                new_smart_dev = new HomeAutomationCamera(strDevNickName, strUid, "admin", strPassword);
                new_smart_dev.musClassCode = usClassCode;
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
            case SmartPowerStrip: {
                new_smart_dev = new TUTKPowerStrip();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
            case SmartOutlet_STT_TypeA: {
                new_smart_dev = new Outlet_STT_PL();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
            case AbocomOutlet: {
                new_smart_dev = new Outlet_Abocom();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
            case Bilink4channelowerstrip: {
                new_smart_dev = new TUTKPowerStrip();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
            /* {Wifi,Gateway} */
            case TUTKGateway:
            case Sampo_AIR_CONDITIONER:
            case TUTK_Plug:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case Door_1_Dayang:
            case PIR_1_Dayang:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case FAN:
            case Fragrance_Lamp: {
                new_smart_dev = new TUTK_Gateway();
                new_smart_dev.listener = aListener;
                bSuccess_Create_Smartdev = true;
            }
            break;
        }

        // initWithDb runs before connect, so the stored fields are set by the time the connection
        // starts. IP_Camera is excluded because its constructor already received the nickname, uid
        // and password.
        if (bSuccess_Create_Smartdev && (usClassCode != ClassCode.IP_Camera)) {
            new_smart_dev.initWithDb(strUid, usClassCode, strProdName, strDevNickName, strPassword, nAreaCode);
            // Uses the same argument, 15000, as every other connect call in this class.
            new_smart_dev.connect(15000);
        }
        if (new_smart_dev != null) {
            Glog.D(TAG, "new_smart_dev" + new_smart_dev.toString());
        }

        return new_smart_dev;
    }

    /**
     * Builds an unconnected device object with only the listener attached; no initWithDb or
     * connect runs here. FAN and Fragrance_Lamp have no case in this method and return null, as do
     * IP_Camera and the other unlisted codes.
     */
    static public SmartDevBase onSetting_SmartDev(String strUid, ClassCode usClassCode, IRegisterSmartDevListener aListener) {
        SmartDevBase new_smart_dev = null;
        switch (usClassCode) {
            case SmartPowerStrip: {
                new_smart_dev = new TUTKPowerStrip();
                new_smart_dev.listener = aListener;
            }
            break;
            case SmartOutlet_STT_TypeA: {
                new_smart_dev = new Outlet_STT_PL();
                new_smart_dev.listener = aListener;
            }
            break;
            case AbocomOutlet: {
                new_smart_dev = new Outlet_Abocom();
                new_smart_dev.listener = aListener;
            }
            break;
            case Bilink4channelowerstrip: {
                new_smart_dev = new TUTKPowerStrip();
                new_smart_dev.listener = aListener;
            }
            break;
            /* {Wifi,Gateway} */
            case TUTKGateway:
            case Sampo_AIR_CONDITIONER:
            case TUTK_Plug:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case Door_1_Dayang:
            case PIR_1_Dayang:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang: {
                new_smart_dev = new TUTK_Gateway();
                new_smart_dev.listener = aListener;
            }
            break;
        }
        return new_smart_dev;
    }

    /**
     * Builds a device from stored fields without connecting it. Returns null for SmartOutlet,
     * SmartIRRemote and IP_Camera, and for any code with no case.
     */
    public SmartDevBase createSmartDev(String uid, ClassCode usClassCode, String strProdName, String strName, String strPwd, int nAreaCode) {
        SmartDevBase new_smart_dev = null;
        ClassCode temp_classcode = usClassCode;
        // Bit 0x8000 marks a placeholder device. For example, a stored value of 0x8003 is masked
        // with 0x7FFF to 0x0003 and mapped back to a ClassCode, but that cleared code is used only
        // for logging.
        if ((usClassCode.getValue() & 0x8000) != 0) { /* Check if fake device flag is set. */

            temp_classcode = ClassCode.map((short) (usClassCode.getValue() & 0x7FFF)); /* Clear the flag. */
            Glog.D(TAG, "--[createSmartDev]--------------");
            Glog.D(TAG, "- Fake device for test UI: %04X" + temp_classcode);
            Glog.D(TAG, "------------------------------------");
            new_smart_dev = new SmartDevBase(); /* Create an empty device object for test UI. */
            // The placeholder is initialised with the original flagged code. The flag therefore
            // stays on the object, and connect and disconnect later recognise it and return
            // without connecting.
            new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nAreaCode);
            return new_smart_dev;
        }

        // On this path temp_classcode equals usClassCode, so each built device is initialised with
        // the same code the switch chose on.
        switch (temp_classcode) {
            case SmartOutlet
                    :
            case SmartIRRemote
                    :
            case IP_Camera
                    : {
                new_smart_dev = null;
                break;
            }
            case SmartOutlet_STT_TypeA: {
                new_smart_dev = new Outlet_STT_PL();
                new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nAreaCode);
                break;
            }
            case AbocomOutlet: {
                new_smart_dev = new Outlet_Abocom();
                new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nAreaCode);
                break;
            }
            case SmartPowerStrip:
            case SmartOutlet_STT_TypeB:
            {
                // SmartOutlet_STT_TypeB shares the TUTKPowerStrip class with SmartPowerStrip here.
                new_smart_dev = new TUTKPowerStrip(); /* Create a hardcoded strip device. */
                new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nAreaCode);
                break;
            }
            case TUTKGateway:
            case TUTK_Plug:
            case Sampo_AIR_CONDITIONER:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case Door_1_Dayang:
            case PIR_1_Dayang:
            case FAN:
            case Fragrance_Lamp: {
                // One TUTK_Gateway class serves the gateway and every sub-device code in this
                // group. The objects differ only in the class code given to initWithDb.
                new_smart_dev = new TUTK_Gateway();
                new_smart_dev.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nAreaCode);
                break;
            }
            // Unknown codes are only logged, and the method returns null for them.
            default: {
                Glog.D(TAG, "--[createSmartDev]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + temp_classcode);
                Glog.D(TAG, "------------------------------------");
                break;
            }
        }
        return new_smart_dev;
    }

    /**
     * Starts connecting a device built by createSmartDev, choosing by its class code. Every
     * connecting branch calls dev.connect(15000) the same way; the cases are only grouped by
     * device family. Placeholders and the first group return without connecting, and unknown codes
     * are only logged. A null dev throws NullPointerException on the first field read.
     */
    public void connect(SmartDevBase dev) {
        ClassCode temp_classcode = dev.musClassCode;
        // Uses the same mask as createSmartDev. Placeholder devices keep the flag in musClassCode,
        // so this early return keeps them from connecting.
        if ((dev.musClassCode.getValue() & 0x8000) != 0) /* Check if fake device flag is set. */ {
            temp_classcode = ClassCode.map((short) (dev.musClassCode.getValue() & 0x7FFF)); /* Clear the flag. */
            Glog.D(TAG, "--[connect]--------------");
            Glog.D(TAG, "- Fake device for test UI: " + temp_classcode);
            Glog.D(TAG, "------------------------------------");
            return;
        }

        switch (temp_classcode) {
            // These codes are not connected here, although disconnect below does call
            // dev.disconnect() for AbocomOutlet.
            case IP_Camera
                    :
            case SmartOutlet
                    :
            case SmartIRRemote
                    :
            case AbocomOutlet: {
                /* Do nothing. */
                break;
            }

            case SmartPowerStrip: {
                dev.connect(15000);
                break;
            }

            case TUTKGateway:
            case SmartOutlet_STT_TypeA:
            case SmartOutlet_STT_TypeB:
            case Sampo_AIR_CONDITIONER:
            case TUTK_Plug:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case FAN:
            case Fragrance_Lamp: {
                dev.connect(15000);
                break;
            }
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case Door_1_Dayang:
            case PIR_1_Dayang: {
                dev.connect(15000);
                break;
            }
            default: {
                Glog.D(TAG, "--[connect]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + temp_classcode);
                Glog.D(TAG, "------------------------------------");
                break;
            }
        }
    }

    /**
     * Mirror of connect: calls dev.disconnect() for each supported code, with the same early
     * return for flagged placeholder devices. IP_Camera, SmartOutlet and SmartIRRemote are left
     * alone, and unknown codes are only logged.
     */
    public void disconnect(SmartDevBase dev) {
        ClassCode temp_classcode = dev.musClassCode;
        if ((dev.musClassCode.getValue() & 0x8000) != 0) /* Check if fake device flag is set. */ {
            temp_classcode = ClassCode.map((short) (dev.musClassCode.getValue() & 0x7FFF)); /* Clear the flag. */
            Glog.D(TAG, "--[disconnect]--------------");
            Glog.D(TAG, "- Fake device for test UI: " + temp_classcode);
            Glog.D(TAG, "------------------------------------");
            return;
        }

        switch (temp_classcode) {
            case IP_Camera
                    :
            case SmartOutlet
                    :
            case SmartIRRemote
                    : {
                /* Do nothing. */
                break;
            }

            case SmartPowerStrip: {
                dev.disconnect();
                break;
            }

            case SmartOutlet_STT_TypeA:
            case SmartOutlet_STT_TypeB: {
                dev.disconnect();
                break;
            }
            case AbocomOutlet:
            case TUTKGateway:
            case Sampo_AIR_CONDITIONER:
            case TUTK_Plug:
            case TUTK_Light:
            case TUTK_PIR:
            case TUTK_Door:
            case TUTK_Water:
            case TUTK_Smoke:
            case TUTK_Siren:
            case TUTK_Gas:
            case TUTK_Vibrate:
            case FAN:
            case Fragrance_Lamp: {
                dev.disconnect();
                break;
            }
            case Plug_1_Dayang:
            case Plug_2_Dayang:
            case Light_1_Dayang:
            case Light_2_Dayang:
            case Door_1_Dayang:
            case PIR_1_Dayang: {
                dev.disconnect();
                break;
            }
            default: {
                Glog.D(TAG, "--[disconnect]--------------");
                Glog.D(TAG, "- UNKNOWN DEVICE CLASS CODE: %04X" + temp_classcode);
                Glog.D(TAG, "------------------------------------");
                break;
            }
        }
    }

    /**
     * Builds a status text for dev.mConnStatus by concatenating a short label with a longer
     * description. For example, DevConnected gives "ConnectedDevice connection status string -
     * Connected". The error case inserts mLastIotcErrCode between the two, so an error code of -13
     * would give "Connect failed...-13Device connection status string - Connect failed". Any
     * status without a case returns the four-letter string "null", not a null reference.
     */
    public String deviceConnStatusString(SmartDevBase dev) {
        String ret = "null";
        switch (dev.mConnStatus) {
            case DevDisconnected /* Disconnected */:
                ret = "Disconnected" + "Device connection status string - Disconnected";
                break;
            case DevConnecting /* Connecting */:
                ret = "Connecting" + "Device connection status string - Connecting";
                break;
            case DevConnected /* Connected */:
                ret = "Connected" + "Device connection status string - Connected";
                break;
            case DevConntError /* Connect error */:
                ret = "Connect failed..." + dev.mLastIotcErrCode + "Device connection status string - Connect failed";
                break;
        }
        return ret;
    }
}
