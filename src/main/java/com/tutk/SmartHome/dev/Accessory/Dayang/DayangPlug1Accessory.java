/*
 * A smart plug accessory with the same five-field schedule as the lighting classes. The query asks
 * for codes 1, 3, 5, 7, 151 and 253. edit1Accessory maps the decoded entries onto the plug's open
 * status, watt, ampere and volt setters, the schedule fields and the name. sendDayangPlugSchedule
 * packs the schedule into a code-152 entry and sends the accessory through
 * hacmd_28EditQueryFunction. The five private fields are used only by the set and get methods.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory.SmartPlugAccessory;

import java.util.ArrayList;

public class DayangPlug1Accessory extends SmartPlugAccessory {

    private static final int[] functioncode = {1, 3, 5, 7, 151, 253};

    /**
     * Schedule fields filled by setDayangPlugSchedule and returned by getDayangPlugSchedule; they
     * are 0 until set.
     */
    private int nWeekDay;
    private int nStartHour;
    private int nStartMinute;
    private int nEndHour;
    private int nEndMinute;

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void sendDayangPlugSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException {
        byte[] scheduleByteArray;
        // Values sit at offsets 0, 2, 4, 6 and 8, each cast to its low 8 bits. The odd offsets
        // stay 0.
        scheduleByteArray = new byte[10];

        scheduleByteArray[0] = (byte) nWeekDay;
        scheduleByteArray[2] = (byte) nStartHour;
        scheduleByteArray[4] = (byte) nStartMinute;
        scheduleByteArray[6] = (byte) nEndHour;
        scheduleByteArray[8] = (byte) nEndMinute;

        ArrayList<Accessory> accessoryList = new ArrayList<>();

        Function_Status functionStatus = new Function_Status(152, 5, scheduleByteArray);
        // The status list is replaced by this single entry, so earlier parsed statuses are
        // dropped. The count is then set to 1 to match.
        getFunctionStatus().clear();
        getFunctionStatus().add(functionStatus);
        this.setFunctionAmount(getFunctionStatus().size());
        accessoryList.add(this);
        // Sending leaves the stored schedule fields unchanged.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, accessoryList);
    }

    @Override
    public void setDayangPlugSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException {
        this.nWeekDay = nWeekDay;
        this.nStartHour = nStartHour;
        this.nStartMinute = nStartMinute;
        this.nEndHour = nEndHour;
        this.nEndMinute = nEndMinute;
    }

    @Override
    public int[] getDayangPlugSchedule() throws NoSuchMethodException {

        // A fresh array in setter argument order, so callers cannot change the fields through it.
        int[] buff = {nWeekDay, nStartHour, nStartMinute, nEndHour, nEndMinute};

        return buff;
    }

    /**
     * Applies each decoded status entry to the plug's setters and returns the same mutated object.
     */
    public static DayangPlug1Accessory edit1Accessory(DayangPlug1Accessory accessory) {

        // Bounded by functionAmount rather than the list size, so functionAmount must not exceed
        // the number of entries in functionStatus.
        for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {

            // A null decode result skips the entry.
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));

            try {
                if (parse_V_FCI != null) {
                    switch (accessory.functionStatus.get(kCount).nFunctionCode) {
                        case 1:
                        case 2:
                            accessory.setSmartPlugOpenStatus(parse_V_FCI[0]);
                            break;
                        case 3:
                        case 4:
                            // Watt, ampere and volt each take the first two decoded bytes, so
                            // those payloads need at least two values.
                            accessory.setWatt(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 5:
                        case 6:
                            accessory.setAmpere(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 7:
                        case 8:
                            accessory.setVolt(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 151:
                        case 152:
                            // The schedule needs five decoded values: weekday, start hour, start
                            // minute, end hour, end minute.
                            accessory.setDayangPlugSchedule(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2], parse_V_FCI[3], parse_V_FCI[4]);
                            break;
                        case 253:
                        case 254:
                            // The name uses the raw _V_FCI field, not the decoded bytes.
                            accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
                            break;
                    }
                }
            } catch (NoSuchMethodException e) {
                // A missing setter is only logged, and the loop moves on.
                e.printStackTrace();
            }
        }

        // Second pass: values from edit responses (even codes) take precedence
        for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
            // The first pass keeps the last entry of each pair. Re-applying only even codes makes
            // them win: [6 with ampere A, 5 with ampere B] ends with A.
            byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
            try {
                if (parse_V_FCI != null) {
                    switch (accessory.functionStatus.get(kCount).nFunctionCode) {
                        case 1:
                            break;
                        case 2:
                            accessory.setSmartPlugOpenStatus(parse_V_FCI[0]);
                            break;
                        case 3:
                            break;
                        case 4:
                            accessory.setWatt(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 5:
                            break;
                        case 6:
                            accessory.setAmpere(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 7:
                            break;
                        case 8:
                            accessory.setVolt(parse_V_FCI[0], parse_V_FCI[1]);
                            break;
                        case 151:
                            break;
                        case 152:
                            accessory.setDayangPlugSchedule(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2], parse_V_FCI[3], parse_V_FCI[4]);
                            break;
                        case 253:
                            break;
                        case 254:
                            accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
                            break;
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Returns the argument instance.
        return accessory;
    }
}
