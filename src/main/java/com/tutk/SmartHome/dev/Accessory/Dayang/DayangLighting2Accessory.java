/*
 * Adds a schedule to the generic lighting accessory, made of a weekday, a start hour and minute,
 * and an end hour and minute. sendCMD27QueryFunction asks for a fixed list of function codes.
 * edit2Accessory copies the decoded status entries into the lighting setters and the five schedule
 * fields. sendDayangLightingSchedule packs the five values into a code-152 entry and sends the
 * accessory through hacmd_28EditQueryFunction. The five private fields are shared by the set and
 * get methods; the send method does not touch them.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.LightingAccessory;

import java.util.ArrayList;

public class DayangLighting2Accessory extends LightingAccessory {

    /**
     * Codes requested by the query; the subclass list adds 153 to these.
     */
    private static final int[] functioncode = {1, 3, 5, 9, 11, 13, 151, 253};

    /**
     * Schedule fields written by setDayangLightingSchedule and read by getDayangLightingSchedule.
     * They stay 0 until the first set.
     */
    private int nWeekDay;
    private int nStartHour;
    private int nStartMinute;
    private int nEndHour;
    private int nEndMinute;

    @Override
    public int sendCMD27QueryFunction() {
        // Passes this class's list to the superclass overload and returns its result.
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void sendDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException {

        byte[] scheduleByteArray;

        // Ten bytes, with each value at an even offset (0, 2, 4, 6, 8) and the odd offsets left 0.
        scheduleByteArray = new byte[10];

        // Each cast keeps only the low 8 bits: an hour of 23 is stored as 23, but 256 would become
        // 0.
        scheduleByteArray[0] = (byte) nWeekDay;

        scheduleByteArray[2] = (byte) nStartHour;

        scheduleByteArray[4] = (byte) nStartMinute;

        scheduleByteArray[6] = (byte) nEndHour;

        scheduleByteArray[8] = (byte) nEndMinute;

        ArrayList<Accessory> accessoryList = new ArrayList<>();

        // Code 152 is the schedule code that both passes of edit2Accessory hand to
        // setDayangLightingSchedule.
        Function_Status functionStatus = new Function_Status(152, 5, scheduleByteArray);
        // The list is cleared so that only the schedule entry is sent. Statuses held before the
        // call are lost from this accessory.
        getFunctionStatus().clear();
        getFunctionStatus().add(functionStatus);
        // The count must be set after the add so it reads 1.
        this.setFunctionAmount(getFunctionStatus().size());
        accessoryList.add(this);
        // Sending does not update the stored schedule fields; they change only through
        // setDayangLightingSchedule.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, accessoryList);
    }

    @Override
    public void setDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException {
        this.nWeekDay = nWeekDay;
        this.nStartHour = nStartHour;
        this.nStartMinute = nStartMinute;
        this.nEndHour = nEndHour;
        this.nEndMinute = nEndMinute;
    }

    @Override
    public int[] getDayangLightingSchedule() throws NoSuchMethodException {
        // A new array is built on each call, in the setter's argument order, so callers can modify
        // it without affecting the fields.
        int[] buff = {nWeekDay, nStartHour, nStartMinute, nEndHour, nEndMinute};
        return buff;
    }


    /**
     * Decodes every entry of accessory.functionStatus and applies it through the setters, mutating
     * and returning the same object. The odd and even code of each pair map to one setter, and
     * unlisted codes are ignored.
     */
    public static DayangLighting2Accessory edit2Accessory(DayangLighting2Accessory accessory) {

        for (int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {

            // Entries whose payload decodes to null are skipped.
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
            try {
                if (parse_V_FCI != null) {
                    switch (accessory.functionStatus.get(kCount).nFunctionCode) {
                        case 1:
                        case 2:
                            accessory.setLightingOpenStatus(parse_V_FCI[0]);
                            break;
                        case 3:
                        case 4:
                            accessory.setBrightness(parse_V_FCI[0]);
                            break;
                        case 5:
                        case 6:
                            if (parse_V_FCI.length == 3) {
                                // Signed bytes are shifted by 256 when negative: -1 becomes 255.
                                // Colors update only for a three-byte payload.
                                accessory.setColorRED((parse_V_FCI[0] < 0 ? parse_V_FCI[0] + 256 : parse_V_FCI[0]));
                                accessory.setColorGREEN((parse_V_FCI[1] < 0 ? parse_V_FCI[1] + 256 : parse_V_FCI[1]));
                                accessory.setColorBLUE((parse_V_FCI[2] < 0 ? parse_V_FCI[2] + 256 : parse_V_FCI[2]));
                            }
                            break;
                        case 9:
                        case 10:
                            accessory.setHue(parse_V_FCI[0]);
                            break;
                        case 11:
                        case 12:
                            accessory.setSaturation(parse_V_FCI[0]);
                            break;
                        case 13:
                        case 14:
                            accessory.setColorTemperature(parse_V_FCI[0]);
                            break;
                        case 151:
                        case 152:
                            // Needs at least five decoded values, in the order weekday, start
                            // hour, start minute, end hour, end minute. A shorter array throws
                            // ArrayIndexOutOfBoundsException, which is not caught here.
                            accessory.setDayangLightingSchedule(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2], parse_V_FCI[3], parse_V_FCI[4]);
                            break;
                        case 253:
                        case 254:
                            // The name is taken from the raw _V_FCI field rather than the decoded
                            // array.
                            accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
                            break;

                    }

                }
            } catch (NoSuchMethodException e) {
                // A missing setter is only logged, and the remaining entries are still processed.
                e.printStackTrace();
            }
        }

        // Second pass: values from edit responses (even codes) take precedence
        for (int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {
            // With entries [4 with 80, 3 with 20], the first pass leaves brightness at 20. This
            // pass re-applies code 4, so the result is 80 whatever the order.
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
            if (parse_V_FCI != null) {
                try {
                    switch (accessory.functionStatus.get(kCount).nFunctionCode) {
                        case 1:
                            break;
                        case 2:
                            try {
                                accessory.setLightingOpenStatus(parse_V_FCI[0]);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            break;
                        case 4:
                            accessory.setBrightness(parse_V_FCI[0]);
                            break;
                        case 5:
                            break;
                        case 6:
                            if (parse_V_FCI.length == 3) {
                                accessory.setColorRED((parse_V_FCI[0] < 0 ? parse_V_FCI[0] + 256 : parse_V_FCI[0]));
                                accessory.setColorGREEN((parse_V_FCI[1] < 0 ? parse_V_FCI[1] + 256 : parse_V_FCI[1]));
                                accessory.setColorBLUE((parse_V_FCI[2] < 0 ? parse_V_FCI[2] + 256 : parse_V_FCI[2]));
                            }
                            break;
                        case 9:
                            break;
                        case 10:
                            accessory.setHue(parse_V_FCI[0]);
                            break;
                        case 11:
                            break;
                        case 12:
                            accessory.setSaturation(parse_V_FCI[0]);
                            break;
                        case 13:
                            break;
                        case 14:
                            accessory.setColorTemperature(parse_V_FCI[0]);
                            break;
                        case 151:
                            break;
                        case 152:
                            accessory.setDayangLightingSchedule(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2], parse_V_FCI[3], parse_V_FCI[4]);
                            break;
                        case 253:
                            break;
                        case 254:
                            accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
                            break;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the same instance that was passed in.
        return accessory;
    }
}
