/*
 * Contract for a fragrance lamp's controls: open, wired, rank, countdown status and time,
 * schedules, schedule open states and light colour. Every method declares NoSuchMethodException,
 * so callers must catch it or pass it on. LightingAccessory also implements the schedule methods
 * here by converting its own six-value rows.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.List;

/**
 * Same pattern as FanAPI: sendChange… sends a value to the device, set… only stores one, get…
 * returns the stored value. Each schedule entry holds 7 ints and each schedule open-status entry
 * 2 ints. The light colour is an index: 0 red, 1 green, 2 blue, 3 off.
 */
public interface Fragrance_LampAPI {

	public void sendChangeFragranceOpenStatus(int nOpenStatus) throws NoSuchMethodException;
	public void setFragranceOpenStatus(int nOpenStatus) throws NoSuchMethodException;
	public int getFragranceOpenStatus() throws NoSuchMethodException;

	public void sendChangeFragranceWiredStatus(int nWiredStatus) throws NoSuchMethodException;
	public void setFragranceWiredStatus(int nWiredStatus) throws NoSuchMethodException;
	public int getFragranceWiredStatus() throws NoSuchMethodException;

	public void sendChangeFragranceRank(int nRank) throws NoSuchMethodException;
	public void setFragranceRank(int nRank) throws NoSuchMethodException;
	public int getFragranceRank() throws NoSuchMethodException;

	public void sendChangeFragranceCountDownStatus(int nOpenStatus) throws NoSuchMethodException;
	public void setFragranceCountDownStatus(int nOpenStatus) throws NoSuchMethodException;
	public int getFragranceCountDownStatus() throws NoSuchMethodException;

	/**
	 * The countdown is set as hour, minute and second in one call but read back through three
	 * separate getters.
	 */
	public void sendChangeFragranceCountDownTime(int nHour, int nMinute, int nSecond) throws NoSuchMethodException;
	public void setFragranceCountDownTime(int nHour, int nMinute, int nSecond) throws NoSuchMethodException;
	public int getFragranceCoutDownTimeHour() throws NoSuchMethodException;
	public int getFragranceCoutDownTimeMinute() throws NoSuchMethodException;
	public int getFragranceCoutDownTimeSecond() throws NoSuchMethodException;

	/**
	 * In LightingAccessory, rows read back as MID, 3, weekday mask, start hour, start minute, end
	 * hour, end minute; setting drops the second value, and sending returns the cmd 28 send
	 * result.
	 */
	public int sendFragranceSchedule() throws NoSuchMethodException;
	public List<int[]> getFragranceScheduleData() throws NoSuchMethodException;
	public void setFragranceScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException;

	public void sendFragranceScheduleSync(int nWeek, int nHour, int nMinute) throws NoSuchMethodException;
	public void sendFragranceScheduleOpenStatus() throws NoSuchMethodException;
	/**
	 * LightingAccessory returns a new empty list here, since its schedule rows keep no on/off
	 * states.
	 */
	public List<int[]> getFragranceScheduleOpenStatus() throws NoSuchMethodException;
	public void setFragranceScheduleOpenStatus(List<int[]> nOpenStatus) throws NoSuchMethodException;

	public void sendChangeLightColours(int nColour) throws NoSuchMethodException;
	public void setLightColours(int nColour) throws NoSuchMethodException;
	public int getLightColours() throws NoSuchMethodException;
}
