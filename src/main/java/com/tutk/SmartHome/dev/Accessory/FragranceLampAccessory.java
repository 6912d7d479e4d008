/*
 * Models a fragrance lamp accessory. Its fields hold the device's fan, gear, countdown, light and
 * schedule values. editAccessory fills these fields from a device reply, and the send methods
 * build outgoing edit commands. A reply arrives in the inherited functionStatus list:
 * editAccessory decodes each entry's payload and switches on its function code to call the
 * matching setter, and the getters then read the fields back. Send methods use one of two styles.
 * Some wrap a single short value in an AccessoryDataInfo. Others clear this object's
 * functionStatus, put one Function_Status with a byte payload into it and pass the accessory
 * itself to iotcHACtrl, so after such a send the list holds only the outgoing entry until the next
 * reply is parsed.
 */
package com.tutk.smarthome.dev.Accessory;

import android.util.Log;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every getter and setter here only reads or writes a field and never talks to the device, so a
 * value read after a send is still the last parsed reply, not the value just sent.
 */
public class FragranceLampAccessory extends AccessoryBase {
    //TODO 此处为添加新设备时,需要添加默认获取的参数值
    private static final int[] functioncode = {
            1,      //开关打开状态
            3,      //通风状态
            5,      //当前档位
            11,     //倒计时状态
            17,     //灯的开关状态
            13,     //灯的颜色
            151,    //定时开启时间参数
            19      //定时开关状态
    };
    //TODO 此处为添加新设备时,设备会返回的参数值
    private int fanOpenStatus;
    /**
     * Hour, minute and second are written together by setFragranceCountDownTime from a three-byte
     * payload of code 7 or 8.
     */
    private int countDownTimeHour;
    private int countDownTimeMinute;
    private int countDownTimeSecond;
    /**
     * Written from the first payload byte of code 11 or 12.
     */
    private int countDownStatus;
    /**
     * Written from the first payload byte of code 3 or 4.
     */
    private int wiredStatus;
    /**
     * Holds the gear written by setFragranceRank from code 5 or 6.
     */
    private int airVolume;
    /**
     * Holds the colour index 0 to 3 set by editAccessory, not a brightness level.
     */
    private int lightBrightness;
    /**
     * Written from the first payload byte of code 17 or 18.
     */
    private int lightOpenStatus;
    /**
     * Each entry has seven values taken from seven consecutive payload bytes, and
     * sendFragranceSchedule writes them back in the same order. The setter replaces the list
     * reference, so code holding the old list does not see later replies.
     */
    public List<int[]> nScheduleData = new ArrayList<int[]>();//设置定时打开参数
    /**
     * Each entry is a pair built from two consecutive payload bytes;
     * sendFragranceScheduleOpenStatus sends only the first pair.
     */
    public List<int[]> scheduleOpenStatus = new ArrayList<int[]>();//定时打开开关状态

    @Override
    public int sendCMD27QueryFunction() {
        // Passes the class's functioncode table to the base query. A code added to that table also
        // needs a case in editAccessory, or its reply falls into the default branch and is
        // ignored.
        return super.sendCMD27QueryFunction(functioncode);
    }

    /**
     * Copies reply values into the accessory in two passes and returns the same object. The first
     * pass handles both codes of each pair but only the first functionAmount entries. The second
     * pass walks the whole list but handles only the even codes. An even-coded entry in the first
     * part is therefore applied twice, and the second pass's result is the one kept.
     */
    static FragranceLampAccessory editAccessory(FragranceLampAccessory accessory) throws ArrayIndexOutOfBoundsException {
        // Both bounds are checked, so a functionAmount larger than the list stops the loop at the
        // list's end.
        for (int i = 0; i < accessory.functionAmount && i < accessory.functionStatus.size(); i++) {
            Function_Status function_status = null;
            try {
                function_status = accessory.functionStatus.get(i);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "nFunctionCode:" + accessory.functionStatus.get(i).nFunctionCode);
            // An entry whose decoded payload is null carries nothing to apply and is skipped.
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(function_status);
            if (parse_V_FCI == null) {
                continue;
            }
            try {
                switch (accessory.functionStatus.get(i).nFunctionCode) {
                    //TODO 此处添加相关功能点
                    case 1:      //属性查询,开关
                    case 2:
                        // The byte is widened to int with its sign, so a payload byte above 0x7F
                        // reaches the setter as a negative value.
                        accessory.setFragranceOpenStatus(parse_V_FCI[0]);
                        break;
                    case 3:         //属性查询,风量
                    case 4:
                        accessory.setFragranceWiredStatus(parse_V_FCI[0]);
                        break;
                    case 5:       //属性查询,档位
                    case 6:
                        accessory.setFragranceRank(parse_V_FCI[0]);
                        break;
                    case 7:    //属性查询,倒计时时间
                    case 8:
                        // The countdown is applied only when exactly three bytes arrive; any other
                        // length leaves the stored hour, minute and second unchanged.
                        if (parse_V_FCI.length == 3) {
                            accessory.setFragranceCountDownTime(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2]);
                            Log.d("FragranceLampAccessory", "FragranceLampAccessory-setCountDownTimeStatus  hour  " + parse_V_FCI[0] +
                                    "  minute  " + parse_V_FCI[1] + " second  " + parse_V_FCI[2]);
                        }
                        break;
                    case 11:    //属性查询,倒计时状态
                    case 12:

                        accessory.setFragranceCountDownStatus(parse_V_FCI[0]);
                        break;
                    case 13:    //属性查询,灯的颜色
                    case 14:
                        if (parse_V_FCI.length >= 3) {
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI.length:" + parse_V_FCI.length);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[0]:" + (int) parse_V_FCI[0]);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[1]:" + (int) parse_V_FCI[1]);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[2]:" + (int) parse_V_FCI[2]);
                            // Only these four exact flag patterns change the colour. For example,
                            // bytes 1,1,0 match none of them and leave lightBrightness as it was,
                            // while the second pass would turn the same bytes into index 0.
                            if (parse_V_FCI[0] == 1 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 0) {
                                accessory.setLightColours(0);
                            } else if ((parse_V_FCI[0] == 0 && parse_V_FCI[1] == 1 && parse_V_FCI[2] == 0)) {
                                accessory.setLightColours(1);
                            } else if ((parse_V_FCI[0] == 0 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 1)) {
                                accessory.setLightColours(2);
                            } else if ((parse_V_FCI[0] == 0 && parse_V_FCI[1] == 0 && parse_V_FCI[2] == 0)) {
                                accessory.setLightColours(3);
                            }
                        } else {
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI.length==1" + "----parse_V_FCI.length:" + parse_V_FCI.length);
                            Glog.E("Fragrance_AND_LIGHT_EDIT_Brightness", "parse_V_FCI[0]:" + (int) parse_V_FCI[0]);
                        }
                        break;
                    case 17:      //属性查询,开关的状态
                    case 18:
                        accessory.setLightOpenStatus(parse_V_FCI[0]);
                        break;
                    case 19:    //属性查询,设置的开关状态
                    case 20:
                        // Payload bytes are grouped in pairs, so bytes 1,0,0,1 give two entries,
                        // {1,0} and {0,1}.
                        List<int[]> parse_scheduleOpneState = new ArrayList<int[]>();
                        for (int j = 0; j < parse_V_FCI.length; ) {
                            int[] parse_int = new int[2];
                            parse_int[0] = parse_V_FCI[j++];
                            parse_int[1] = parse_V_FCI[j++];
                            parse_scheduleOpneState.add(parse_int);
                        }
                        // Replaces the stored list with the freshly built one; the old entries are
                        // not merged.
                        accessory.setFragranceScheduleOpenStatus(parse_scheduleOpneState);
                        break;
                    case 151://查询定时开启时间参数
                    case 152: //设置定时开启时间参数
                        List<int[]> parse_nSchedule = new ArrayList<int[]>();
                        // Every seven bytes become one schedule entry, so a 14-byte payload yields
                        // two entries.
                        for (int j = 0; j < parse_V_FCI.length; ) {
                            int[] parse_int = new int[7];
                            parse_int[0] = parse_V_FCI[j++];
                            parse_int[1] = parse_V_FCI[j++];
                            parse_int[2] = parse_V_FCI[j++];
                            parse_int[3] = parse_V_FCI[j++];
                            parse_int[4] = parse_V_FCI[j++];
                            parse_int[5] = parse_V_FCI[j++];
                            parse_int[6] = parse_V_FCI[j++];
                            parse_nSchedule.add(parse_int);
                        }
                        Glog.E("Ameba_CMD_GET_Schedule", "parse_V_FCI[].length:" + parse_V_FCI.length);
                        Glog.E("Ameba_CMD_GET_Schedule", "parse_V_FCI[].length:" + BluetoothUtils.byteArray2HexStr(parse_V_FCI));
                        // With at least seven bytes, a first entry whose bytes 3 to 6 are all zero
                        // clears the whole list, leaving the accessory with no schedules. A
                        // payload shorter than seven bytes leaves the stored schedules unchanged.
                        if (parse_V_FCI.length >= 7) {
                            if (parse_V_FCI[3] == 0 && parse_V_FCI[4] == 0 && parse_V_FCI[5] == 0 && parse_V_FCI[6] == 0) {
                                parse_nSchedule.clear();
                            }
                            accessory.setFragranceScheduleData(parse_nSchedule);
                        }
                        break;
                    case 253:    //属性查询,设备名称
                    case 254:
                        // The name is taken from the entry's raw _V_FCI field, not from the
                        // decoded payload.
                        accessory.setName(accessory.functionStatus.get(i)._V_FCI);
                        break;
                    default:
                        break;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // This pass ignores functionAmount and visits every entry in the list.
        for (int i = 0; i < accessory.functionStatus.size(); i++) {
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
            if (parse_V_FCI == null) {
                continue;
            }
            try {
                switch (accessory.functionStatus.get(i).nFunctionCode) {
                    //TODO 此处添加相关功能点
                    case 2:      //属性查询,开关
                        accessory.setFragranceOpenStatus(parse_V_FCI[0]);
                        break;
                    case 4:         //属性查询,风量
                        accessory.setFragranceWiredStatus(parse_V_FCI[0]);
                        break;
                    case 6:       //属性查询,档位
                        accessory.setFragranceRank(parse_V_FCI[0]);
                        break;
                    case 8:    //属性查询,倒计时时间
                        if (parse_V_FCI.length == 3) {
                            accessory.setFragranceCountDownTime(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2]);
                            Log.d("FragranceLampAccessory", "FragranceLampAccessory-setCountDownTimeStatus  hour  " + parse_V_FCI[0] +
                                    "  minute  " + parse_V_FCI[1] + " second  " + parse_V_FCI[2]);
                        }
                        break;
                    case 12:    //属性查询,倒计时状态

                        accessory.setFragranceCountDownStatus(parse_V_FCI[0]);
                        break;
                    case 14:    //属性查询,灯的颜色

                        Log.d("FragranceLampAccessory", "FragranceLampAccessory-length :  " + parse_V_FCI.length);
                        Log.d("FragranceLampAccessory", "FragranceLampAccessory-setLightColours :  " + parse_V_FCI[0]);
                        // Maps the three flags to the colour index: red 0, green 1, blue 2, none 3.
                        if (parse_V_FCI.length >= 3) {
                            // Unlike the first pass, any pattern that does not lead with a set
                            // flag falls through to 3. For example, bytes 0,0,5 give index 3 here.
                            accessory.setLightColours(parse_V_FCI[0] == 1 ? 0 : parse_V_FCI[1] == 1 ? 1 : parse_V_FCI[2] == 1 ? 2 : 3);
                        }
                        break;
                    case 18:      //属性查询,开关状态
                        accessory.setLightOpenStatus(parse_V_FCI[0]);
                        break;
                    case 20:    //属性查询,设置的开关状态
                        List<int[]> parse_scheduleOpneState = new ArrayList<int[]>();
                        for (int j = 0; j < parse_V_FCI.length; ) {
                            int[] parse_int = new int[2];
                            parse_int[0] = parse_V_FCI[j++];
                            parse_int[1] = parse_V_FCI[j++];
                            parse_scheduleOpneState.add(parse_int);
                        }
                        accessory.setFragranceScheduleOpenStatus(parse_scheduleOpneState);
                        break;
                    case 152://查询定时开启时间参数
                        List<int[]> parse_nSchedule = new ArrayList<int[]>();
                        for (int j = 0; j < parse_V_FCI.length; ) {
                            int[] parse_int = new int[7];
                            parse_int[0] = parse_V_FCI[j++];
                            parse_int[1] = parse_V_FCI[j++];
                            parse_int[2] = parse_V_FCI[j++];
                            parse_int[3] = parse_V_FCI[j++];
                            parse_int[4] = parse_V_FCI[j++];
                            parse_int[5] = parse_V_FCI[j++];
                            parse_int[6] = parse_V_FCI[j++];
                            parse_nSchedule.add(parse_int);
                        }
                        // Here the list is replaced without the first pass's all-zero check, so a
                        // zeroed entry stays as a real schedule.
                        accessory.setFragranceScheduleData(parse_nSchedule);
                        break;
                    case 254:    //属性查询,设备名称
                        accessory.setName(accessory.functionStatus.get(i)._V_FCI);
                        break;
                    default:
                        break;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return accessory;
    }

    @Override
    public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
        iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
    }

    /**
     * 此处添加新设备时,需要添加发送参数
     */
    @Override
    public void sendChangeFragranceOpenStatus(int openStatus) throws NoSuchMethodException {
        // Builds a one-value edit for code 2 from this accessory's aid and type; the int is
        // narrowed to a short, keeping only its low 16 bits.
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = this.aid;
        accessoryDataInfo.nAccessoryType = this.type;
        accessoryDataInfo.nFunctionCode = 2;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        accessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);

        ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
        pAccessoryDataInfo.add(accessoryDataInfo);
        // This style sends a separate AccessoryDataInfo list, so functionStatus is left untouched.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
    }

    @Override
    public void setFragranceOpenStatus(int openStatus) throws NoSuchMethodException {
        fanOpenStatus = openStatus;
    }

    @Override
    public int getFragranceOpenStatus() throws NoSuchMethodException {
        return fanOpenStatus;
    }

    @Override
    public void sendChangeFragranceWiredStatus(int wiredStatus) throws NoSuchMethodException {
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = this.aid;
        accessoryDataInfo.nAccessoryType = this.type;
        // Same one-value edit as the open status, sent under code 4.
        accessoryDataInfo.nFunctionCode = 4;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        accessoryDataInfo.pFunctionCodeInfo.add((short) wiredStatus);

        ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
        pAccessoryDataInfo.add(accessoryDataInfo);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
    }

    @Override
    public void setFragranceWiredStatus(int wiredStatus) throws NoSuchMethodException {
        this.wiredStatus = wiredStatus;
    }

    @Override
    public int getFragranceWiredStatus() throws NoSuchMethodException {
        return wiredStatus;
    }

    @Override
    public void sendChangeFragranceRank(int volume) throws NoSuchMethodException {
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = this.aid;
        accessoryDataInfo.nAccessoryType = this.type;
        // Same one-value edit, sent under code 6; the value becomes airVolume only after a reply
        // is parsed.
        accessoryDataInfo.nFunctionCode = 6;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        accessoryDataInfo.pFunctionCodeInfo.add((short) volume);

        ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
        pAccessoryDataInfo.add(accessoryDataInfo);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
    }

    @Override
    public void setFragranceRank(int volume) throws NoSuchMethodException {
        this.airVolume = volume;
    }

    @Override
    public int getFragranceRank() throws NoSuchMethodException {
        return airVolume;
    }

    @Override
    public void sendChangeFragranceCountDownStatus(int openStatus) throws NoSuchMethodException {
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = aid;
        accessoryDataInfo.nAccessoryType = type;
        // Same one-value edit, sent under code 12.
        accessoryDataInfo.nFunctionCode = 12;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        accessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);

        ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
        pAccessoryDataInfo.add(accessoryDataInfo);
        Glog.E("sendChangeFragranceCountDownStatus", "sendChangeFragranceCountDownStatus...--openStatus:" + openStatus);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
    }

    @Override
    public void setFragranceCountDownStatus(int openStatus) throws NoSuchMethodException {
        this.countDownStatus = openStatus;
    }

    @Override
    public int getFragranceCountDownStatus() throws NoSuchMethodException {
        return countDownStatus;
    }

    @Override
    public void sendChangeFragranceCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
        // Each of the three values takes a two-byte slot, value first and the next byte zero. For
        // example, 1 h 30 min 5 s gives 01 00 1E 00 05 00, sent as code 8 with a count of 3.
        byte[] timeByteArray = new byte[6];
        timeByteArray[0] = (byte) hour;
        timeByteArray[2] = (byte) minute;
        timeByteArray[4] = (byte) second;
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();

        // Clearing first makes the accessory carry only this entry when it is passed as the
        // command payload; any earlier reply entries are discarded.
        this.getFunctionStatus().clear();
        Function_Status function_status = new Function_Status(8, 3, timeByteArray);
        this.getFunctionStatus().add(function_status);
        pN_Accessory.add(this);
        Glog.E("sendChangeFragranceCountDownTime", "sendChangeFragranceCountDownTime...--hour:" + hour + "minute:" + minute + "second:" + second);
        // This overload takes the accessory list, and the payload is read from the accessory's
        // functionStatus.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    @Override
    public void setFragranceCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
        this.countDownTimeHour = hour;
        this.countDownTimeMinute = minute;
        this.countDownTimeSecond = second;
    }

    @Override
    public int getFragranceCoutDownTimeHour() throws NoSuchMethodException {
        return countDownTimeHour;
    }

    @Override
    public int getFragranceCoutDownTimeMinute() throws NoSuchMethodException {
        return countDownTimeMinute;
    }

    @Override
    public int getFragranceCoutDownTimeSecond() throws NoSuchMethodException {
        return countDownTimeSecond;
    }

    @Override
    public void sendChangeLightOpenStatus(int openStatus) throws NoSuchMethodException {
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = aid;
        accessoryDataInfo.nAccessoryType = type;
        // Same one-value edit, sent under code 18.
        accessoryDataInfo.nFunctionCode = 18;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        accessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);

        ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
        pAccessoryDataInfo.add(accessoryDataInfo);
        Glog.E("sendChangeLightOpenStatus", "sendChangeLightOpenStatus...--nAccessoryType:" + accessoryDataInfo.nAccessoryType);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
    }

    @Override
    public void setLightOpenStatus(int openStatus) throws NoSuchMethodException {
        this.lightOpenStatus = openStatus;
    }

    @Override
    public int getLightOpenStatus() throws NoSuchMethodException {
        return lightOpenStatus;
    }

    @Override
    public void sendChangeLightColours(int brightness) throws NoSuchMethodException {
        int Red = 0;
        int Green = 0;
        int Blue = 0;
        // An index of 0, 1 or 2 sets exactly one flag; any other value leaves all three flags at
        // zero.
        if (brightness == 0) {
            Red = 1;
        } else if (brightness == 1) {
            Green = 1;
        } else if (brightness == 2) {
            Blue = 1;
        }
        // The flags use the same two-byte slots as the countdown. For example, index 1 gives 00 00
        // 01 00 00 00, sent under code 14 with a count of 3.
        byte[] timeByteArray = new byte[6];
        timeByteArray[0] = (byte) Red;
        timeByteArray[2] = (byte) Green;
        timeByteArray[4] = (byte) Blue;
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();

        // As in the countdown send, the accessory's list is emptied so this colour entry is the
        // only one sent.
        this.getFunctionStatus().clear();
        Function_Status function_status = new Function_Status(14, 3, timeByteArray);
        this.getFunctionStatus().add(function_status);
        pN_Accessory.add(this);
        Glog.E("sendChangeLightColours", "sendChangeLightColours---timeByteArray:" + BluetoothUtils.byteArray2HexStr(timeByteArray));
        iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    @Override
    public void setLightColours(int brightness) throws NoSuchMethodException {
        this.lightBrightness = brightness;
    }

    @Override
    public int getLightColours() throws NoSuchMethodException {
        return lightBrightness;
    }

    @Override
    public int sendFragranceSchedule() throws NoSuchMethodException {
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();
        // The payload is the entry count times 14 bytes, so two schedules give 28 bytes and a
        // value count of 14.
        byte[] pSchedule = new byte[nScheduleData.size() * 14];
        // 每个定时 7 个值,各占 2 字节
        int i = 0;
        for (int[] Schedule : nScheduleData) {
            int j = 0;
            // i counts values across all entries, so i*2 puts the first entry's values at offsets
            // 0 to 12 and the second's at 14 to 26, leaving every odd byte zero. An empty list
            // gives a zero-length payload with a count of 0.
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
            pSchedule[i++ * 2] = (byte) Schedule[j++];
        }

        Function_Status function_status = new Function_Status(152, nScheduleData.size() * 7, pSchedule);
        this.getFunctionStatus().clear();
        getFunctionStatus().add(function_status);
        // Unlike the other byte-payload sends, this one also sets functionAmount to the list size,
        // which is 1 after the add.
        setFunctionAmount(getFunctionStatus().size());
        pN_Accessory.add(this);
        // Returns whatever the command call returns, which the other send methods discard.
        return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    @Override
    public List<int[]> getFragranceScheduleData() throws NoSuchMethodException {
        return nScheduleData;
    }

    @Override
    public void setFragranceScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {
        // Stores the caller's list by reference, so later edits to that list change what
        // sendFragranceSchedule sends.
        this.nScheduleData = nScheduleData;
    }

    @Override
    public void sendFragranceScheduleSync(int week, int hour, int minute) throws NoSuchMethodException {
        // Week, hour and minute use the same two-byte slots and go out under code 10, which is not
        // in the functioncode query table.
        byte[] syncByteArray = new byte[6];
        syncByteArray[0] = (byte) week;
        syncByteArray[2] = (byte) hour;
        syncByteArray[4] = (byte) minute;
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();

        this.getFunctionStatus().clear();
        Function_Status function_status = new Function_Status(10, 3, syncByteArray);
        this.getFunctionStatus().add(function_status);
        pN_Accessory.add(this);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    @Override
    public void sendFragranceScheduleOpenStatus() throws NoSuchMethodException {
        // Nothing is sent when the list is empty. Otherwise only the first pair goes out, as code
        // 20 with a count of 2, in two-byte slots.
        if (!scheduleOpenStatus.isEmpty()) {
            byte[] timeByteArray = new byte[4];
            timeByteArray[0] = (byte) scheduleOpenStatus.get(0)[0];
            timeByteArray[2] = (byte) scheduleOpenStatus.get(0)[1];
            ArrayList<Accessory> pN_Accessory = new ArrayList<>();

            this.getFunctionStatus().clear();
            Function_Status function_status = new Function_Status(20, 2, timeByteArray);
            this.getFunctionStatus().add(function_status);
            pN_Accessory.add(this);
            iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
        }
    }

    @Override
    public List<int[]> getFragranceScheduleOpenStatus() throws NoSuchMethodException {
        return scheduleOpenStatus;
    }

    @Override
    public void setFragranceScheduleOpenStatus(List<int[]> openStatus) throws NoSuchMethodException {
        // Replaces the list reference; editAccessory passes a new list on each code 19 or 20
        // reply.
        this.scheduleOpenStatus = openStatus;
    }
}
