/*
 * Declares the lighting schedule and auto-color operations. Send methods transmit a value, set
 * methods store it, and get methods read it back; each may throw NoSuchMethodException.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

public interface DayangLightingAPI {

    void sendDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException;

    void sendDayangLightingAutoColor(int n) throws NoSuchMethodException;

    void setDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException;

    void setDayangLightingAutoColor(int n) throws NoSuchMethodException;

    int[] getDayangLightingSchedule() throws NoSuchMethodException;

    int getDayangLightingAutoColor() throws NoSuchMethodException;

}
