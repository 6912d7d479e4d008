/*
 * Declares the plug schedule operations: send transmits the five values, set stores them and get
 * returns them.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

public interface DayangPlugAPI {

    void sendDayangPlugSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException;

    void setDayangPlugSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws NoSuchMethodException;

    int[] getDayangPlugSchedule() throws NoSuchMethodException;

}
