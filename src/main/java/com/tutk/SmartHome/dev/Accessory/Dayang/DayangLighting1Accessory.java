/*
 * Extends the second lighting model with an auto-color value carried under function codes 153 and
 * 154. sendCMD27QueryFunction asks for the parent's codes plus 153. sendDayangLightingAutoColor
 * replaces the accessory's function-status list with a single code-154 entry and hands the
 * accessory to hacmd_28EditQueryFunction. edit1Accessory walks the status list held by the
 * accessory and copies each decoded value into the matching setter. The auto-color value lives
 * only in nAutoColor, which the get and set methods share.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.Function_Status;

import java.util.ArrayList;

public class DayangLighting1Accessory extends DayangLighting2Accessory {

    /**
     * Codes requested by the query. This is the parent's list plus 153, which edit1Accessory maps
     * to the auto-color setter.
     */
    private static final int[] functioncode = {1, 3, 5, 9, 11, 13, 151, 153, 253};

    /**
     * Last auto-color value stored by setDayangLightingAutoColor. It stays 0 until a set call or a
     * parsed 153/154 entry.
     */
    int nAutoColor;


    @Override
    public int sendCMD27QueryFunction() {
        // Delegates to the superclass overload with this class's list, so the query includes 153.
        // The result is whatever that overload returns.
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void sendDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
        byte[] autocolorBuff;
        autocolorBuff = new byte[1];
        // Only the low 8 bits of autocolor are kept, so 300 is cast to 44.
        autocolorBuff[0] = (byte) autocolor;
        ArrayList<Accessory> accessoryList = new ArrayList<>();

        Function_Status functionStatus = new Function_Status(154, 1, autocolorBuff);
        // Clearing first means the accessory sent below carries only this one entry. Any statuses
        // parsed earlier are dropped from the shared list.
        getFunctionStatus().clear();
        getFunctionStatus().add(functionStatus);
        // Keeps the function count in step with the list, which is 1 here, so it must run after
        // the add.
        this.setFunctionAmount(getFunctionStatus().size());
        accessoryList.add(this);

        // The accessory itself, with its rewritten status list, is what gets sent. The stored
        // nAutoColor is not changed by sending.
        iotcHACtrl.hacmd_28EditQueryFunction(uid, accessoryList);
    }

    @Override
    public void setDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
        nAutoColor = autocolor;
    }


    @Override
    public int getDayangLightingAutoColor() throws NoSuchMethodException {
        return nAutoColor;
    }

    /**
     * Decodes every entry of accessory.functionStatus and applies it through the setters, mutating
     * the same object. The odd and even code of each pair feed the same setter, and codes not
     * listed are ignored.
     */
    public static DayangLighting1Accessory edit1Accessory(DayangLighting1Accessory accessory) {
        for (int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {

            // Entries whose payload decodes to null are skipped entirely.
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
                                // Bytes are signed, so negative values are shifted by 256 to land
                                // in 0..255; a byte of -56 becomes 200. Colors are set only when
                                // exactly three bytes arrive, and any other length leaves them
                                // unchanged.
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
                            // The decoded array must hold at least five values, in the order
                            // weekday, start hour, start minute, end hour, end minute. A shorter
                            // array throws ArrayIndexOutOfBoundsException, which the catch below
                            // does not handle.
                            accessory.setDayangLightingSchedule(parse_V_FCI[0], parse_V_FCI[1], parse_V_FCI[2], parse_V_FCI[3], parse_V_FCI[4]);
                            break;
                        case 153:
                        case 154:
                            accessory.setDayangLightingAutoColor(parse_V_FCI[0]);
                            break;
                        case 253:
                        case 254:
                            // The name comes from the raw _V_FCI field, not from the decoded
                            // array.
                            accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
                            break;
                    }

                }
            } catch (NoSuchMethodException e) {
                // A missing setter only logs the trace, and the loop continues with the next
                // entry.
                e.printStackTrace();
            }
        }

        // Second pass: values from edit responses (even codes) take precedence
        for (int kCount = 0; kCount < accessory.functionStatus.size(); kCount++) {
            // The first pass lets whichever entry comes last win. For entries [2 with 1, 1 with
            // 0], it leaves the open status at 0, and re-applying only even codes here restores 1.
            // Odd codes hit empty cases.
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
                        case 153:
                            break;
                        case 154:
                            accessory.setDayangLightingAutoColor(parse_V_FCI[0]);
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
