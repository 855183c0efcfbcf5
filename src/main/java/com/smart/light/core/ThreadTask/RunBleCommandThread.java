/*
 * Drains a queue of read and write commands in order, handing each to the service, and sleeps
 * before back-to-back commands for the same device address, while a switch to another address goes
 * straight on.
 */
package com.smart.light.core.ThreadTask;

import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;

/**
 * 运行蓝牙指令
 */
public class RunBleCommandThread implements Runnable {

	public static final String TAG = RunBleCommandThread.class.getSimpleName();
	private BleServiceInterface bleService;
	/**
	 * The head is index 0 and addCommand appends, so commands run in insertion order; clearCommand
	 * drops any not yet taken.
	 */
	private ArrayList<BleCommandObject> commandQueue = new ArrayList<BleCommandObject>();
	/**
	 * 上一条通信的设备地址，同一设备的连续指令之间需要延迟下再执行，切换设备时不延迟
	 */
	private String lastAddress;

	public RunBleCommandThread(BleServiceInterface bleService) {
		this.bleService = bleService;
	}

	public void addCommand(BleCommandObject commandObject) {
		commandQueue.add(commandObject);
	}

	public void addCommand(ArrayList<BleCommandObject> arrayList) {
		commandQueue.addAll(arrayList);
	}

	public void clearCommand() {
		commandQueue.clear();
	}

	@Override
	public void run() {
		while (commandQueue.size() > 0) {
			BleCommandObject commandObject = commandQueue.remove(0);
			if (commandObject != null) {
				int gap = DefaultValue.BLE_COMMAND_SPACE;
				// With no earlier address the gap stays at BLE_COMMAND_SPACE, so the first command
				// also waits; e.g. A, A, B sleeps before both A commands and not before B, and
				// lastAddress carries over to the next run.
				if (lastAddress != null) {
					if (!lastAddress.equals(commandObject.getAddress())) {
						lastAddress = commandObject.getAddress();
						gap = 0;
					}
				} else {
					lastAddress = commandObject.getAddress();
				}

				if (gap > 0) {
					try {
						Thread.sleep(gap);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				Util.showLog(TAG, "run:"+commandObject.characteristicUUID.toString()+" "+commandObject.commandType);
				switch (commandObject.commandType) {
				case write:
					bleService.writeInfo(commandObject);
					break;
				case read:
					bleService.readInfo(commandObject);
					break;
				}
			}
		}
	}
}
