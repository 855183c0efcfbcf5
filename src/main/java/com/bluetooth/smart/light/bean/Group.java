package com.bluetooth.smart.light.bean;

/**
 * Plain record of a stored light group.
 */
public class Group {
	private int id;
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(int id) {
		this.id = id;
	}

}
