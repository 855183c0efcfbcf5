/*
 * Scans for Bluetooth LE lights on a repeating cycle, keeping a buffer of devices seen in the
 * current scan and a published map that listeners see. Each scan clears the buffer and a helper
 * thread ends it after SCAN_DEVICE_PERIOD. The scan callback buffers matching devices and copies
 * new ones straight into the published map with a discoverDevice call. When the scan ends, the
 * published map is replaced by the buffer if their key sets differ, so devices missing from that
 * scan drop out and listeners get changeDevices.
 */
package com.smart.light.core.ThreadTask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.smart.light.core.interfaces.ScanDeviceInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceLockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描设备线程
 */
public class ScanDeviceThread extends BaseThread {

	public static final String TAG = ScanDeviceThread.class.getSimpleName();
	// 扫描监听
	private ScanDeviceInterface scanListener;
	/**
	 * 扫描到的设备
	 */
	public HashMap<String, LightObject> mScanLeDevices = new HashMap<String, LightObject>();
	/**
	 * 设备缓存
	 */
	public HashMap<String, LightObject> mBufferDevices = new HashMap<String, LightObject>();
	// 重复扫描周期
	private int scanInterval = 5000;
	// 黑名单设备地址
	private ArrayList<String> blackNames = new ArrayList<String>();
	private Context context;
	/**
	 * Zero means no limit; a positive value ends the scan early once the published map holds that
	 * many devices.
	 */
	private int maxNum = 0;
	private BluetoothAdapter bluetoothAdapter;
	public boolean isScanning = false;

	public ScanDeviceThread(Context context) {
		this.context = context;
		isBluetoothAdapterNormal();
	}

	/**
	 * Values come out in HashMap iteration order, which is not a set order; an empty map gives an
	 * empty list.
	 */
	private ArrayList<LightObject> toList(HashMap<String, LightObject> map) {
		ArrayList<LightObject> list = new ArrayList<LightObject>();
		if (map.size() > 0) {
			for (Map.Entry<String, LightObject> entry : map.entrySet()) {
				try {
					list.add(entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	private void stopScan() {
		// The isScanning guard makes a second call do nothing, e.g. the helper thread's timed stop
		// after maxNum has already ended the scan.
		if (isScanning) {
			bluetoothAdapter.stopLeScan(leScanCallback);
			isScanning = false;
			if (scanListener != null) {
				scanListener.scanEnd();
			}
			syncDevices();
		}
	}

	/**
	 * 复制
	 * 
	 * @param target
	 * @param source
	 */
	private void copyMap(HashMap<String, LightObject> target,
			HashMap<String, LightObject> source) {
		// The target is cleared first and then holds the same LightObject references as the
		// source, not copies.
		target.clear();
		if (source.size() > 0) {
			for (Map.Entry<String, LightObject> entry : source.entrySet()) {
				target.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 同步
	 */
	private void syncDevices() {
		boolean isSame = true;
		// Only keys are compared: equal sizes plus every published key present in the buffer
		// counts as the same set, so a changed LightObject under a known key does not trigger
		// changeDevices.
		if (mScanLeDevices.size() == mBufferDevices.size()) {
			for (Map.Entry<String, LightObject> entry : mScanLeDevices.entrySet()) {
				if (!mBufferDevices.containsKey(entry.getKey())) {
					isSame = false;
					break;
				}
			}
		} else {
			isSame = false;
		}
		if (!isSame) {
			copyMap(mScanLeDevices, mBufferDevices);
			if (scanListener != null) {
				scanListener.changeDevices(toList(mScanLeDevices));
			}
		}
	}

	/**
	 * 寻找新设备,并告知
	 */
	private void addNewDevices() {
		// Each buffered device whose key is not yet published is added and announced, so a device
		// is reported once until a later sync drops it.
		for (Map.Entry<String, LightObject> entry : mBufferDevices.entrySet()) {
			if (!mScanLeDevices.containsKey(entry.getKey())) {
				mScanLeDevices.put(entry.getKey(), entry.getValue());
				if (scanListener != null) {
					scanListener.discoverDevice(entry.getValue());
				}
			}
		}
	}

	/**
	 * 添加黑名单
	 * 
	 * @param deviceAddress
	 */
	public void addBlackName(String deviceAddress) {
		if (!blackNames.contains(deviceAddress)) {
			blackNames.add(deviceAddress);
		}
	}

	/**
	 * 清除黑名单
	 */
	public void clearAllBlackName() {
		blackNames.clear();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public LightObject getScanLeDevice(String deviceAddress) {
		return mScanLeDevices.get(deviceAddress);
	}

	/**
	 * 获取当前扫描到的设备
	 * 
	 * @return
	 */
	public ArrayList<LightObject> getScanLeDevices() {
		return toList(mScanLeDevices);
	}

	public boolean isBluetoothAdapterNormal() {
		boolean isNormal = true;
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				isNormal = false;
			}
		}
		return isNormal;
	}

	@Override
	public void run() {
		int n = 0;
		// 扫描周期
		int scanPeriod = DefaultValue.SCAN_DEVICE_SPACE;
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			// 该定制使用固定的扫描周期
			scanPeriod = 10000;
		}
		while (running) {
			// Wakes every scanInterval (5000 ms) and scans when n wraps. With scanPeriod 10000: scan
			// at n=0, sleep, n=1, sleep, n=2 wraps, so a scan every 10 s.
			if (scanInterval * n >= scanPeriod) {
				n = 0;
			}
			// When scanPeriod is 5000 or less, n resets on every wake, so a scan starts every 5 s.
			if (n == 0) {
				scanLeDevice();
			}
			try {
				Thread.sleep(scanInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			n++;
		}
		Log.v(TAG, "stop");
	}

	/**
	 * 扫描设备
	 * 
	 * @return 当前是否处于扫描状态
	 */
	public boolean scanLeDevice() {
		if (!isScanning) {
			mBufferDevices.clear();
			if (isBluetoothAdapterNormal()) {
				isScanning = bluetoothAdapter.startLeScan(leScanCallback);
				if (isScanning) {
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(DefaultValue.SCAN_DEVICE_PERIOD);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							stopScan();
						};
					}.start();
				}
			}
		}
		return isScanning;
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			String address = device.getAddress();
			if (!blackNames.contains(address)) {
				// A device is taken only if its advertisement has one fixed byte pair at offsets
				// 23-24 or 9-10, or, in the Elgato custom build, another fixed pair at 9-10.
				if ((scanRecord[23] == 0x59 && scanRecord[24] == 0x46)
						|| (scanRecord[9] == 0x59 && scanRecord[10] == 0x46)
						|| (DefaultValue.CURR_CUSTOM == CustomType.Elgato
								&& scanRecord[9] == 0x75 && scanRecord[10] == 0x4D)) {
					// A device already buffered in this scan is ignored; the buffer is cleared
					// when each scan starts.
					if (!mBufferDevices.containsKey(address)) {
						LightObject lightObject = new LightObject(device,
								context);
						// Kind and version are read from bytes 26 and 28 for the offset-23 match
						// and from 12 and 14 otherwise; Elgato matches on 9-10 leave both fields
						// as constructed.
						if (scanRecord[23] == 0x59 && scanRecord[24] == 0x46) {
							lightObject.bulbKind = scanRecord[26];
							lightObject.version = scanRecord[28];
						} else if (DefaultValue.CURR_CUSTOM != CustomType.Elgato) {
							lightObject.bulbKind = scanRecord[12];
							lightObject.version = scanRecord[14];
						}
						// 低版本不支持锁定
						if (lightObject.version < 96) {
							lightObject.lockState = DeviceLockState.NOTHING;
						} else {
							lightObject.lockState = DeviceLockState.ENCRYPT;
						}
						Cache.setDeviceLockState(context,
								lightObject.toString(), lightObject.lockState);
						// 设置bulbKind
						Cache.setDeviceKind(context, lightObject.toString(),
								lightObject.bulbKind);
						mBufferDevices.put(lightObject.toString(), lightObject);
						addNewDevices();
						if (maxNum > 0) {
							if (mScanLeDevices.size() >= maxNum) {
								stopScan();
							}
						}
					}
				}
			}
		}
	};

	public void setScanDeviceListener(ScanDeviceInterface listener) {
		scanListener = listener;
	}

	public void setScanMaxNum(int value) {
		maxNum = value;
	}

	@Override
	public boolean startThread() {
		Log.v(TAG, "startThread");
		boolean isOK = false;
		if (isBluetoothAdapterNormal()) {
			isOK = super.startThread();
		}
		return isOK;
	}

	@Override
	public boolean stopThread() {
		Log.v(TAG, "stopThread");
		// Both maps are emptied before stopping, so getScanLeDevices returns an empty list
		// afterwards.
		mBufferDevices.clear();
		mScanLeDevices.clear();
		return super.stopThread();
	}
}
