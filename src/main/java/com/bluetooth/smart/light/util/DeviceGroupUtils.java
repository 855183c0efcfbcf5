/*
 * Static helpers that send one light command either to every connected light in the selected group
 * or to the single selected light. Group members come from getGroupList, which reads the shared
 * flags Equipment.isGroup and LightingActivity.selectedGroupName; each group-mode method calls it
 * first and then sends to each member through the operate interface the Bluetooth service returns
 * for that light's toString(). Outside group mode, most write methods address
 * Equipment.selectLightObject by getAddress() instead, and send nothing when it is null.
 * Call-alert switches are stored per light address in Cache rather than written to the light.
 */
package com.bluetooth.smart.light.util;

import android.content.Context;
import android.util.Log;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.symbol.LightState;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作设备组帮助类
 */
public class DeviceGroupUtils {
	private final static String TAG = DeviceGroupUtils.class.getSimpleName();

    /**
     * 获取分组的灯泡列表，未分组时返回空列表
     * @return
     */
	public static ArrayList<LightObject> getGroupList() {
		// Stays empty when not in group mode, so callers always get a list and never null.
		ArrayList<LightObject> selectedLights = new ArrayList<LightObject>();
		// Only lights in this connected list can be returned, so a group member that is not
		// connected is left out.
		ArrayList<LightObject> connectedLights = SmartLightApplication.getInstance().mBLeService.getConnectDevices();

        // 分了组
		if (Equipment.isGroup) {
			// If the selected name equals the localized all-lights string, the service's list is
			// returned as-is without any database lookup.
			if (LightingActivity.selectedGroupName
					.equals(SmartLightApplication.getInstance().getString(
							R.string.light_all))) {
                // 全部灯具
				Util.showLog(TAG,
						"getGroupList All light count:" + connectedLights.size());
				return connectedLights;
			}

			// Group members are stored as strings and matched against each connected light's
			// toString(); e.g. members ["A","B"] with connected lights "B" and "C" give [B].
			List<String> groupLightList = SQLiteDataController
					.selectLightGroupList(LightingActivity.selectedGroupName);

			for (int i = 0; i < groupLightList.size(); i++) {
				for (int j = 0; j < connectedLights.size(); j++) {
					LightObject lightObject = connectedLights.get(j);

					// A member string listed twice adds the same light twice; e.g. ["A","A"] with
					// A connected yields [A, A].
					if (lightObject.toString().equals(groupLightList.get(i))) {
						selectedLights.add(lightObject);
					}
				}
			}
		}

		return selectedLights;
	}

    /**
     * 添加灯设备定时
     * @param time
     * @param lightState
     */
	static public void groupAddTimer(int time, LightState lightState) {
		// Group mode keys each light by toString(), while the single-light branch below keys by
		// getAddress(); the third addTimer argument is 0 in both.
		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);

                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).addTimer(time, lightState, 0);
			}
		} else {
			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.addTimer(time, lightState, 0);
			}
		}
	}

    /**
     * group来电闪烁
     * @param context
     * @return
     */
	static public boolean groupIsCall(Context context) {
		// Returns true as soon as any member has its call-alert switch on; false when not in group
		// mode, when the group is empty, or when every switch is off.
		boolean isCall = false;

		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
				// Null entries are skipped rather than read from Cache.
				if (lightObject != null) {
					isCall = Cache.getLightCallAlertSwitch(context,lightObject.getAddress());
					if (isCall) {
						return isCall;
					}
				}
			}
		}

		return isCall;
	}

    /**
     * group 淡入淡出
     */
	static public void groupWriteGradual(int gradual) {
		if (Equipment.isGroup) { // 操作分组(包括全部和部分灯)

			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);

                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).setLightGradual(gradual);
			}
		} else {

			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.setLightGradual(gradual);
			}
		}
	}

    /**
     * group设置闪烁模式
     */
	static public void groupModeFlash(int mode) {
		if (Equipment.isGroup) {

			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).setModeFlash(mode);
			}
		} else {

			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.setModeFlash(mode);
			}
		}
	}

    /**
     * group自动开关
     * @param automaticSwitch
     */
	static public void groupWriteAutomaticSwitch(int automaticSwitch) {
		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).setAutomaticSwitch(automaticSwitch);
			}
		} else {
			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.setAutomaticSwitch(automaticSwitch);
			}
		}
	}

    /**
     * group来电闪烁
     * @param context
     * @param isCallAlert
     */
	static public void groupWriteIsCall(Context context, boolean isCallAlert) {
		// Only group mode writes anything; with a single selected light this method stores
		// nothing.
		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
				if (lightObject != null) {
					Cache.setLightCallAlertSwitch(context,lightObject.getAddress(), isCallAlert);
				}
			}
		}
	}

    /**
     * group修改password
     * @param password
     */
	static public void groupUpdatePassword(String password) {
		// Same group-or-single dispatch as the other writers: each member receives the password in
		// group mode, otherwise only the selected light does.
		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).updatePassword(password);
			}
		} else {
			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.updatePassword(password);
			}
		}
	}

    /**
     * 群 组设置颜色
     */
	static public boolean groupWriteColor(byte[] lightStates) {
		// In group mode the result is true even when the group has no lights, since it is set
		// after the loop; false only when not grouped and no light is selected.
		boolean result = false;
		if (Equipment.isGroup) {
			ArrayList<LightObject> groupDeviceList = getGroupList();

			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(
						lightObject.toString()).writeLightColor(lightStates,true);
			}
			result = true;
		} else {
			if (Equipment.selectLightObject != null) {
                SmartLightApplication.getInstance().mBLeService
						.getOperateInterface(Equipment.selectLightObject.getAddress())
						.writeLightColor(lightStates,true);
				result = true;
			}
		}

		return result;
	}

	/**
	 * True only when the group list is non-empty and every light's bulbKind is WHITE; outside
	 * group mode the list is empty, so this gives false.
	 */
	static public boolean getGroupIsWhite() {
		boolean result = false;
		ArrayList<LightObject> groupDeviceList = getGroupList();
		Log.v(TAG, "getGroupIsWhite list count:" + groupDeviceList.size());
		if (groupDeviceList.size() > 0) {
			for (int i = 0; i < groupDeviceList.size(); i++) {
				LightObject lightObject = groupDeviceList.get(i);
				// The first non-white light ends the scan with false.
				if (lightObject.bulbKind != DeviceKind.WHITE) {
					result = false;
					return result;
				}
			}

			result = true;
		}
		return result;
	}
}
