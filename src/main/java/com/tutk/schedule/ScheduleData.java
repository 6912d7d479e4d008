/*
 * Holds one timed schedule entry: the UID and MID that identify it, a type code, seven per-day
 * week values, the start and end hour and minute, a name and an on/off flag. The fields are public
 * and can also be read and written through plain getters and setters. The week array can be turned
 * into a JSON array string and read back from one. Equality looks only at UID and MID.
 */
package com.tutk.schedule;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleData {
    public String Schedule_UID;
    public int     Schedule_MID;
    public int Schedule_Type;
    /**
     * Holds seven entries, with Sunday at index 0 and Saturday at 6. The settings screen stores 1
     * << index for a chosen day and 0 otherwise, so a chosen Tuesday is 4.
     */
    public int[]   Schedule_Week=new int[]{0,0,0,0,0,0,0};
    public int     Schedule_Stat_Hour = 0;
    public int     Schedule_Stat_Minute= 0;
    public int     Schedule_end_Hour = 0;
    public int     Schedule_end_Minute = 0;
    public String     Schedule_name;
    public int Schedule_onoff = 1;
    public  ScheduleData(){
    }
    /**
     * The week array is kept by reference, not copied, so later writes through
     * getSchedule_Week()[i] also change the caller's array. The name and on/off flag keep their
     * defaults, null and 1.
     */
    public  ScheduleData(int MID, int type, int[] week, int StatHour, int StatMinute, int endHour, int endMinute, String UID){
        Schedule_MID = MID;
        Schedule_Type = type;
        Schedule_Week = week;
        Schedule_Stat_Hour = StatHour;
        Schedule_Stat_Minute = StatMinute;
        Schedule_end_Hour = endHour;
        Schedule_end_Minute = endMinute;
        Schedule_UID = UID;
    }
    @Override
    public boolean equals(Object o) {
        ScheduleData obj = (ScheduleData) o;
        return (this.Schedule_UID.equals(obj.Schedule_UID) && this.Schedule_MID == obj.Schedule_MID);
    }

    /**
     * Writes the week values into a JSON array in index order. For example, Sunday and Tuesday
     * chosen gives [1,0,4,0,0,0,0].
     */
    public String getStringSchedule_Week() {
        JSONArray data = new JSONArray();
        for(int i = 0; i< Schedule_Week.length; i++){
            data.put(Schedule_Week[i]);
        }
        return data.toString();
    }

    /**
     * Writes the parsed integers into the existing array in place, starting at index 0, and
     * entries past the parsed length keep their old values. A malformed string is only logged and
     * leaves the array unchanged. A non-integer element stops the loop, and the entries already
     * written stay.
     */
    public void setIntSchedule_Week(String strWeek) {
        try {
            JSONArray array = new JSONArray(strWeek);
            for(int i = 0; i< array.length(); i++){
                this.Schedule_Week[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSchedule_name() {
        return Schedule_name;
    }

    public void setSchedule_name(String schedule_name) {
        Schedule_name = schedule_name;
    }

    public int getSchedule_MID() {
        return Schedule_MID;
    }

    public void setSchedule_MID(int schedule_MID) {
        Schedule_MID = schedule_MID;
    }

    public int getSchedule_Type() {
        return Schedule_Type;
    }

    public void setSchedule_Type(int schedule_Type) {
        Schedule_Type = schedule_Type;
    }

    public int[] getSchedule_Week() {
        return Schedule_Week;
    }

    public void setSchedule_Week(int[] schedule_Week) {
        Schedule_Week = schedule_Week;
    }

    public int getSchedule_Stat_Hour() {
        return Schedule_Stat_Hour;
    }

    public void setSchedule_Stat_Hour(int schedule_Stat_Hour) {
        Schedule_Stat_Hour = schedule_Stat_Hour;
    }

    public int getSchedule_Stat_Minute() {
        return Schedule_Stat_Minute;
    }

    public void setSchedule_Stat_Minute(int schedule_Stat_Minute) {
        Schedule_Stat_Minute = schedule_Stat_Minute;
    }

    public int getSchedule_end_Hour() {
        return Schedule_end_Hour;
    }

    public void setSchedule_end_Hour(int schedule_end_Hour) {
        Schedule_end_Hour = schedule_end_Hour;
    }

    public int getSchedule_end_Minute() {
        return Schedule_end_Minute;
    }

    public void setSchedule_end_Minute(int schedule_end_Minute) {
        Schedule_end_Minute = schedule_end_Minute;
    }

    public String getSchedule_UID() {
        return Schedule_UID;
    }

    public void setSchedule_UID(String schedule_UID) {
        Schedule_UID = schedule_UID;
    }

    public int getSchedule_onoff() {
        return Schedule_onoff;
    }

    public void setSchedule_onoff(int schedule_onoff) {
        Schedule_onoff = schedule_onoff;
    }
}
