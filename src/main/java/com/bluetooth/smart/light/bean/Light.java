/*
 * Plain bean holding a light's numeric id, its Bluetooth string, its display name and its group
 * type, with getters and setters and no checks.
 */
package com.bluetooth.smart.light.bean;

public class Light {
	private int id;
	private String bluetooth;
	private String lightName;
	private String groupType;

	public String getBluetooth() {
		return bluetooth;
	}

	public String getGroupType() {
		return groupType;
	}

	public String getLightName() {
		return lightName;
	}

	/**
	 * The id accessors are named get_Id and set_Id.
	 */
	public int get_Id() {
		return id;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public void setLightName(String lightName) {
		this.lightName = lightName;
	}

	public void set_Id(int id) {
		this.id = id;
	}

}
