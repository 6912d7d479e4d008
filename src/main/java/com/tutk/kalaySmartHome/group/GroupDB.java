package com.tutk.kalaySmartHome.group;

/**
 * A stored group: its ID, name and picture file (null when none was chosen).
 */
public class GroupDB {

	private int groupID;
	private String groupName;
	private String picFilePath;

	public GroupDB(int groupID, String groupName, String picFilePath) {
		this.groupID = groupID;
		this.groupName = groupName;
		this.picFilePath = picFilePath;
	}

	public int getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getPicFilePath() {
		return picFilePath;
	}
}
