/*
 * Runs a bound Android service that finds, connects to and talks with Bluetooth LE lights, and
 * forwards results to a UI Handler as Message codes taken from ConnectState values. A
 * ScanDeviceThread reports discovered devices to the scan listener, which can start a reconnect on
 * a new thread, and connect() registers one LightBluetoothService per MAC address in a shared map.
 * Commands go through runBleCommand onto a single-thread executor, whose tasks call back into
 * readInfo and writeInfo, and these first resolve the GATT service and characteristic and switch
 * on notifications once per address. Bluetooth on/off broadcasts and, for the CWD and JD builds,
 * SMS and phone-ring events restart scanning, drop connections or flash the connected lights.
 * initialize() must run before the map-based methods, since it creates the map, the address set,
 * the executor and the scan thread.
 */
package com.smart.light.core.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.smart.light.core.ThreadTask.ConnectDeviceTask;
import com.smart.light.core.ThreadTask.LightFlashThread;
import com.smart.light.core.ThreadTask.RunBleCommandThread;
import com.smart.light.core.ThreadTask.ScanDeviceThread;
import com.smart.light.core.ThreadTask.SetLightTimerThread;
import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.interfaces.ScanDeviceInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothLeService extends Service implements BleServiceInterface {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    public final static byte NO_ALERT = 0x00;
    public final static byte LOW_ALERT = 0x01;
    public final static byte HIGH_ALERT = 0x02;

    /**
     * Static flag that connect() sets to true and then polls; only a write of false from outside
     * this method lets it stop waiting early.
     */
    public static boolean isDiscoveredServices = false;
    /**
     * One connection object per MAC address; the key is the same string used by the scan list and
     * by Cache lookups.
     */
    private HashMap<String, LightBluetoothService> lightServices;
    /**
     * Addresses whose notification descriptor has already been written, so prepareCharacteristic
     * enables notifications only once per connection; connect() and delNotificationSet remove an
     * address so it is enabled again.
     */
    private Set<String> notificationAddresses;
    /**
     * Per-address result of the last descriptor write: enableNotification stores false before
     * writing and then polls this map, and this class itself never stores true.
     */
    public static HashMap<String, Boolean> gattWriteDescriptorIsOk = new HashMap<String, Boolean>();
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902) from the Bluetooth
     * specification, used to switch on notifications.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    //线程池，执行发送蓝牙队列
    private ExecutorService executor;
    private Handler activityHandler = null;
    /**
     * Holds the scan list and the BluetoothAdapter; initialize() replaces it when it has died, and
     * some getters create one lazily.
     */
    private ScanDeviceThread scanThread;
    /* 监听扫描蓝牙的操作 */
    private final ScanDeviceInterface scanListener = new ScanDeviceInterface() {

        // Called for each scanned device. An old connection under the same address is released
        // first, so discovery resets it. The UI is told, and then a reconnect starts on its own
        // thread only if no password error is recorded and Cache holds either a disconnect record
        // or a disconnect-state flag for that address.
        @Override
        public void discoverDevice(LightObject device) {
            String address = device.toString();
            LightBluetoothService newLightLeService = lightServices.get(address);
            Util.showLog(TAG, "discoverDevice:" + address);
            if (newLightLeService != null) {
                removeService(address);
            }
            Bundle bundle = new Bundle();
            bundle.putString("ADDRESS", address);
            sendHandlerMessage(bundle, ConnectState.DISCOVER_DERVICE.getValue());
            if (!Cache.getLightPasswordErrorTake(BluetoothLeService.this, address)) {
                if (Cache.getDeviceDisconnectTake(BluetoothLeService.this, address) != null) {
                    startConnectThread(address);
                } else if (Cache.getDeviceDisconnectState(BluetoothLeService.this, address)) {
                    startConnectThread(address);
                }
            }
        }

        @Override
        public void scanEnd() {
            Util.showLog(TAG, "scanEnd");
            Bundle bundle = new Bundle();
            sendHandlerMessage(bundle, ConnectState.SCAN_DERVICE_END.getValue());
        }

        @Override
        public void changeDevices(ArrayList<LightObject> devices) {
            Bundle bundle = new Bundle();
            sendHandlerMessage(bundle, ConnectState.CHANGE_DERVICES.getValue());
        }


    };
    private final IBinder binder = new LocalBinder();

    // 蓝牙开关广播接收器
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "mySystemReceiverMonitor action:" + action);
            // On an incoming SMS, each connected light with call alerts switched on flashes once
            // through a LightFlashThread and then goes back to its current color. JD builds use
            // their own color and 5 flashes, while CWD builds keep the thread's default count.
            // These threads are not tracked, so the call-state handler does not stop them.
            if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                if (DefaultValue.CURR_CUSTOM == CustomType.CWD//有短信
                        || DefaultValue.CURR_CUSTOM == CustomType.JD) {
                    for (Map.Entry<String, LightBluetoothService> entry : lightServices.entrySet()) {
                        LightBluetoothService lightService = entry.getValue();
                        if (Cache.getLightCallAlertSwitch(BluetoothLeService.this, lightService.getAddress())) {
                            LightFlashThread flashThread = new LightFlashThread(lightService);
                            if (DefaultValue.CURR_CUSTOM == CustomType.JD) {
                                flashThread.flashColor = "057F0200";
                                flashThread.flashCount = 5;
                            } else
                                flashThread.flashColor = "22157F00";
                            flashThread.recoverColor = lightService.getLightObject().getColor();
                            flashThread.start();
                        }
                    }
                }
            } else if (action
                    .equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields -1, which matches neither case, so the intent is ignored.
                final int curBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (curBluetoothState) {
                    case BluetoothAdapter.STATE_ON:
                        // When the adapter comes back on, the scan thread is rebuilt and scanning
                        // restarts with the current build type.
                        initialize(DefaultValue.CURR_CUSTOM);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // While the adapter is turning off, scanning stops and every connection is
                        // dropped through the abnormal path, which passes false to each
                        // disconnect.
                        if (scanThread != null) {
                            scanThread.stopThread();
                            scanThread = null;
                        }
                        disconnectAll_Abnormal();
                        break;
                }
            }
        }
    };
    // 来电状态监听器
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Flash threads started by the most recent ringing, kept so that idle or off-hook can stop
        // them.
        private ArrayList<LightFlashThread> flashThreads = new ArrayList<>();

        private void stopAllFlashThreads() {
            // Empties the list from the front and stops each thread, so the list is empty
            // afterwards even if an entry is null.
            while (flashThreads.size() > 0) {
                LightFlashThread flashThread = flashThreads.remove(0);
                if (flashThread != null) {
                    flashThread.stopThread();
                }
            }
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "onCallStateChanged state:" + state + " incomingNumber:" + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 空闲的状态
                    stopAllFlashThreads();
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃的状态
                    // Each ringing state starts one single-flash thread per connected light with
                    // call alerts on. White bulbs get a different flash color from colored bulbs,
                    // and the light's current color is saved so the thread can restore it.
                    if (DefaultValue.CURR_CUSTOM == CustomType.CWD
                            || DefaultValue.CURR_CUSTOM == CustomType.JD) {
                        for (Map.Entry<String, LightBluetoothService> entry : lightServices.entrySet()) {
                            LightBluetoothService lightService = entry.getValue();
                            if (Cache.getLightCallAlertSwitch(BluetoothLeService.this, lightService.getAddress())) {
                                LightObject lightObject = lightService.getLightObject();
                                LightFlashThread flashThread = new LightFlashThread(lightService);
                                flashThread.flashColor = lightObject.bulbKind == DeviceKind.WHITE ? "FFFFFFFF" : "057F0200";
                                flashThread.recoverColor = lightService.getLightObject().getColor();
                                flashThread.flashCount = 1;
                                flashThreads.add(flashThread);
                                flashThread.startThread();
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中的状态
                    stopAllFlashThreads();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        // 注册蓝牙开关事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        // The call-state listener is registered only for the CWD and JD builds and never in
        // production-test mode.
        if ((DefaultValue.CURR_CUSTOM == CustomType.CWD || DefaultValue.CURR_CUSTOM == CustomType.JD) && !DefaultValue.PRODUCTION_TEST) {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);//监听电话状态
        }

        // The receiver is registered before initialize() so that an adapter state change during
        // setup is still handled.
        registerReceiver(bluetoothStateReceiver, filter);
        initialize(DefaultValue.CURR_CUSTOM);//初始化
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands START_STICKY to the superclass in place of the incoming flags.
        return super.onStartCommand(intent, START_STICKY, startId);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        Log.v(TAG, "mBluetoothGattList count:" + lightServices.size());
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
        if (scanThread != null)
            scanThread.stopThread();
        // Shuts down the command executor; initialize() makes a new one if the service is brought
        // up again.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Lets clients bound in the same process get the service instance directly, so they can call
     * its methods and set the Handler.
     */
    public class LocalBinder extends Binder {
        /* 获取当前蓝牙服务实例 */
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Every event Message goes to this Handler, and until it is set all such messages are dropped.
     */
    public void setActivityHandler(Handler handler) {
        Log.d(TAG, "Activity Handler set");
        activityHandler = handler;
    }

    /* 发送handler消息 */
    @Override
    public void sendHandlerMessage(Bundle bundle, int type) {
        if (activityHandler != null) {
            Message msg = Message.obtain(activityHandler, type);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Initializes a reference to the local BluetoothAdapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize(CustomType customType) {
        // Collections and the executor are created only when missing or shut down, so calling this
        // again keeps existing connections.
        if (lightServices == null) {
            lightServices = new HashMap<String, LightBluetoothService>();
        }
        if (notificationAddresses == null)
            notificationAddresses = new HashSet<String>();
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The scan thread is rebuilt only when it is missing or dead; a live thread whose adapter
        // check fails is kept and then stopped below.
        if (scanThread == null || (!scanThread.isBluetoothAdapterNormal() || !scanThread.isAlive())) {
            if (scanThread != null && !scanThread.isAlive()) {
                scanThread.interrupt();
                scanThread = null;
            }
            if (scanThread == null) {
                scanThread = new ScanDeviceThread(this);
            }
            // Returns false before the build type is stored or scanning starts, so a failed call
            // leaves DefaultValue.CURR_CUSTOM unchanged.
            if (!scanThread.isBluetoothAdapterNormal()) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                scanThread.stopThread();
                return false;
            }
        }
        // 注册监听扫描到蓝牙设备的事件
        scanThread.setScanDeviceListener(scanListener);
        DefaultValue.CURR_CUSTOM = customType;
        Log.v(TAG, "initialize currCustom:" + DefaultValue.CURR_CUSTOM);
        // Both scan lists are emptied before the thread starts, so each initialize begins with a
        // fresh set of discovered devices.
        scanThread.mScanLeDevices.clear();
        scanThread.mBufferDevices.clear();
        scanThread.startThread();
        return true;
    }

    /* 连接操作 */
    @Override
    public ConnectState connect(String address) {
        // Runs synchronously and blocks the caller, so it should not be called on the UI thread.
        // It returns ERROR_MAC_ADDRESS for a null address, ERROR_BLUETOOTH_ADAPTER when no usable
        // adapter exists, and otherwise CONNECTING or ERROR_GET_SERVICES.
        ConnectState connectState = ConnectState.NOTHING;
        Util.showLog(TAG, "connect address:" + address);
        if (address == null) {
            connectState = ConnectState.ERROR_MAC_ADDRESS;
            Log.e(TAG, "connect address is null");
            return connectState;
        }
        if (scanThread == null || !scanThread.isBluetoothAdapterNormal()) {
            connectState = ConnectState.ERROR_BLUETOOTH_ADAPTER;
            Log.e(TAG, "connect mBluetoothAdapter is null");
            return connectState;
        }
        // Previously connected device. Release it before reconnecting.
        if (lightServices.containsKey(address)) {
            removeService(address);
        }
        // Clearing the notification record and the password-error flag makes the new connection
        // enable notifications again and be allowed to reconnect automatically.
        if (notificationAddresses != null)
            notificationAddresses.remove(address);
        Cache.setLightPasswordErrorTake(this, address, false);
        // Arms the wait flag before the connection object is built, so a reset of the flag during
        // construction is not lost.
        isDiscoveredServices = true;
        BluetoothDevice device = scanThread.getBluetoothAdapter().getRemoteDevice(address);
        LightBluetoothService newLightLeService = new LightBluetoothService(this, activityHandler,
                device, DefaultValue.CURR_CUSTOM);// 实例化一个蓝牙连接
        lightServices.put(address, newLightLeService);// 将连接加入到当前列表
        connectState = ConnectState.CONNECTING;
        int time = 0;
        // Polls every 30 ms. time reaches 100 after 99 sleeps, about 3 seconds, and then the
        // result becomes ERROR_GET_SERVICES. If the flag is cleared sooner, CONNECTING is
        // returned, and an interrupt is logged and the loop goes on.
        while (isDiscoveredServices) {
            time++;
            if (time >= 100) {
                connectState = ConnectState.ERROR_GET_SERVICES;//错误，获取不到服务
                break;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return connectState;
    }

    /**
     * Calls the scan thread directly, so initialize() must have created it.
     */
    public LightObject getScanLeDevice(String address) {
        return scanThread.getScanLeDevice(address);
    }

    public void addScanBlackName(String address) {
        scanThread.addBlackName(address);
    }

    public void clearAllScanBlackName() {
        scanThread.clearAllBlackName();
    }

    /**
     * Returns null when the address has no connection object or that object has no LightObject.
     */
    public LightObject getConnectDevice(String address) {
        LightObject lightObject = null;
        LightBluetoothService lightService = lightServices.get(address);
        if (lightService != null)
            lightObject = lightService.getLightObject();
        return lightObject;
    }

    /**
     * With filtering, connected lights come first, and because getConnectDevices removes them from
     * the scan list, a device does not show up twice. Without filtering, the raw scan list is
     * returned and a scan thread is created if needed.
     */
    public ArrayList<LightObject> getScanLeDevices(boolean isFilter) {
        ArrayList<LightObject> devicelist = null;
        if (isFilter) {
            devicelist = getConnectDevices();
            if (scanThread != null)
                devicelist.addAll(scanThread.getScanLeDevices());
        } else {
            if (scanThread == null)
                scanThread = new ScanDeviceThread(this);
            devicelist = scanThread.getScanLeDevices();
        }
        return devicelist;
    }

    // 获取连接的设备
    public ArrayList<LightObject> getConnectDevices() {
        // Keeps only lights whose isConnectDevice flag is set; lights still connecting stay out of
        // the result and stay in the scan list.
        ArrayList<LightObject> connectDevices = new ArrayList<LightObject>();
        if (lightServices.size() > 0) {
            for (Map.Entry<String, LightBluetoothService> entry : lightServices.entrySet()) {
                LightObject light = entry.getValue().getLightObject();
                // isConnectDevice 用于判断是否已经连接
                if (light != null && light.isConnectDevice) {
                    connectDevices.add(light);
                    if (scanThread != null)
                        scanThread.mScanLeDevices.remove(light.toString());
                }
            }
        }
        Log.v(TAG, "getConnectDevices count:" + connectDevices.size());
        return connectDevices;
    }

    /**
     * Counts every registered connection object, connected or not.
     */
    public int getGattListCount() {
        return lightServices.size();
    }

    public boolean isScanLeDevice() {
        return scanThread != null && scanThread.isScanning;
    }

    /**
     * Creates a scan thread only to reach the adapter, without starting it.
     */
    public boolean isBluetoothAdapterEnabled() {
        if (scanThread == null)
            scanThread = new ScanDeviceThread(this);
        return scanThread.getBluetoothAdapter().isEnabled();
    }

    public boolean scanLeDevice() {
        // Returns false when no scan thread exists instead of creating one.
        return scanThread != null && scanThread.scanLeDevice();
    }

    public void setScanMaxNum(int value) {
        scanThread.setScanMaxNum(value);
    }

    /**
     * Releases the connection object, unlike disconnect(address), which calls disconnect on it.
     */
    private void removeService(String address) {
        LightBluetoothService lightService = lightServices.remove(address);
        if (lightService != null)
            lightService.release();
    }

    /**
     * The object is removed from the map before it is disconnected, so later lookups for this
     * address find nothing even while the link is closing.
     */
    public void disconnect(String address) {
        LightBluetoothService light = lightServices.remove(address);
        if (light != null) {
            light.disconnect();
        }
    }

    public void disconnectAll() {
        disconnectAll(true);
    }

    public void disconnectAll_Abnormal() {
        disconnectAll(false);
    }

    /**
     * The flag is passed to each connection's disconnect: true from disconnectAll(), false from
     * disconnectAll_Abnormal(). With no connections, only a CHANGE_DERVICES message is sent so the
     * UI still refreshes.
     */
    public void disconnectAll(boolean isSetDisconnectTake) {
        Log.v(TAG, "disconnectAll");
        if (lightServices.size() > 0) {
            Iterator<Map.Entry<String, LightBluetoothService>> it = lightServices.entrySet()
                    .iterator();
            Map.Entry<String, LightBluetoothService> entry;
            LightBluetoothService lightBluetoothService;
            while (it.hasNext()) {
                entry = it.next();
                lightBluetoothService = entry.getValue();
                lightBluetoothService.disconnect(isSetDisconnectTake);

            }
            // The map is cleared after the loop, not through the iterator, so each connection is
            // disconnected before any entry is removed.
            lightServices.clear();
        } else {
            scanListener.changeDevices(null);
        }
    }

    @Override
    public void delNotificationSet(String address) {
        if (notificationAddresses != null)
            notificationAddresses.remove(address);
    }

    @Override
    public LightOperateInterface getOperateInterface(String address) {
        // Returns null for an unknown address; a connection object itself serves as the light's
        // operation interface.
        return lightServices.get(address);
    }

    @Override
    public void runBleCommand(BleCommandObject command) {
        // Each batch runs as one task on the single-thread executor, so commands from separate
        // calls run one after another in call order and GATT operations do not overlap.
        RunBleCommandThread runThread = new RunBleCommandThread(this);
        runThread.addCommand(command);
        executor.execute(runThread);
    }

    @Override
    public void runBleCommand(ArrayList<BleCommandObject> commands) {
        RunBleCommandThread runThread = new RunBleCommandThread(this);
        runThread.addCommand(commands);
        executor.execute(runThread);
    }

    /* 开始设置计时任务 */
    public void writeLightTimer(String address, ArrayList<TimerObject> timers) {
        // At most one timer-writing thread runs per address: a new request is dropped while the
        // earlier thread is alive, and a finished entry is replaced.
        if (Cache.mSetLightTimerThreadList.containsKey(address)) {
            SetLightTimerThread setLightTimerThread = Cache.mSetLightTimerThreadList.get(address);
            if (setLightTimerThread.isAlive())
                return;
            Cache.mSetLightTimerThreadList.remove(address);
        }
        // Nothing happens for an address with no connection object, and no entry is kept for it in
        // Cache.
        if (lightServices.containsKey(address)) {
            SetLightTimerThread setLightTimerThread = new SetLightTimerThread(
                    lightServices.get(address), timers);
            setLightTimerThread.start();
            Cache.mSetLightTimerThreadList.put(address, setLightTimerThread);
        }
    }

    public void writeLightTimer(ArrayList<LightObject> lights, ArrayList<TimerObject> timers) {
        // Each light is handled on its own, so a busy or unknown address is skipped without
        // affecting the rest.
        if (lights != null && lights.size() > 0) {
            for (int i = 0; i < lights.size(); i++) {
                writeLightTimer(lights.get(i).getAddress(), timers);
            }
        }
    }

    @Override
    public void readInfo(BleCommandObject command) {
        BluetoothGattCharacteristic characteristic = prepareCharacteristic(command);
        if (characteristic != null) {
            // A read runs only when the characteristic was resolved; the value comes back through
            // the GATT callback, not from this method.
            command.bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    @Override
    public void writeInfo(BleCommandObject command) {
        BluetoothGattCharacteristic characteristic = prepareCharacteristic(command);
        if (characteristic != null) {
            Util.showLog(TAG, "writeInfo");
            // A command that expects a notification reply is written with response, and any other
            // command is written without response to save round trips.
            if (command.notificationUUID != null) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);// 有响应
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);// 无响应
            }
            characteristic.setValue(command.command);
            command.bluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    // 准备特征
    private BluetoothGattCharacteristic prepareCharacteristic(BleCommandObject command) {
        // Returns null when the address has no connection, when the service or characteristic is
        // missing, or when notifications cannot be enabled. Every case except an unknown address
        // sends an error message to the UI.
        BluetoothGattCharacteristic characteristic = null;
        LightBluetoothService lightService = lightServices.get(command.getAddress());
        if (lightService != null) {
            // Each light model reports its own service UUID through the connection object.
            BluetoothGattService alertService = command.bluetoothGatt.getService(lightService.getServiceUUID());
            ConnectState state = ConnectState.NOTHING;
            if (alertService == null) {
                Log.e(TAG, "writeInfo\nlink loss Alert service not found!");
                state = ConnectState.ERROR_GET_SERVICES;
            }
            if (state == ConnectState.NOTHING) {
                characteristic = alertService.getCharacteristic(command.characteristicUUID);
                if (characteristic == null) {
                    Log.e(TAG, "writeInfo\nlink loss Alert Level charateristic not found!");
                    state = ConnectState.ERROR_GET_CHARACTERISTIC;
                }
                // Notifications are switched on only the first time per address. If that fails,
                // the characteristic is nulled so the command is not sent, and the address stays
                // unrecorded so the next command tries again.
                if (command.notificationUUID != null) {
                    BluetoothGattCharacteristic notificationCharacteristic = alertService
                            .getCharacteristic(command.notificationUUID);
                    if (notificationCharacteristic != null) {
                        if (notificationAddresses == null
                                || !notificationAddresses.contains(command.getAddress())) {
                            if (notificationAddresses == null)
                                notificationAddresses = new HashSet<String>();
                            if (enableNotification(command.bluetoothGatt,
                                    notificationCharacteristic, true) == true) {
                                notificationAddresses.add(command.getAddress());
                            } else {
                                characteristic = null;
                                state = ConnectState.ERROR_GET_CHARACTERISTIC;
                            }
                        }
                    } else {
                        characteristic = null;
                        state = ConnectState.ERROR_GET_CHARACTERISTIC;
                    }
                }
            } else {
                characteristic = null;
            }
            // A failure is stored on the LightObject and sent with it under "VALUE", using the
            // state's code as the message type; the LightObject may be null.
            if (state != ConnectState.NOTHING) {
                Bundle bundle = new Bundle();
                LightObject light = null;
                if (lightServices.containsKey(command.getAddress())) {
                    light = lightServices.get(command.getAddress()).getLightObject();
                    if (light != null)
                        light.connectState = state;
                }
                bundle.putParcelable("VALUE", light);
                sendHandlerMessage(bundle, state.getValue());//发送操作结果
            }
        }
        return characteristic;
    }

    private boolean enableNotification(BluetoothGatt bluetoothGatt,
                                       BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean successFlag = false;
        // The local notification switch is set before the descriptor lookup, so it stays set even
        // when the descriptor write later fails.
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        int timeout = 0;
        // 描述符可能尚未就绪，最多重试20次
        while (descriptor == null && timeout < 20) {
            timeout++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        }
        if (descriptor != null) {
            String address = bluetoothGatt.getDevice().getAddress();
            // The flag is reset to false before the write so that a result left from an earlier
            // write cannot count as success.
            gattWriteDescriptorIsOk.put(address, false);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
            timeout = 0;
            // 等待描述符写入回调，最多30次
            while (true) {
                successFlag = gattWriteDescriptorIsOk.get(address);
                if (successFlag || timeout >= 30) {
                    return successFlag;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeout++;
            }
        }
        Log.e(TAG, "setCharacteristicNotification descriptor is null");
        return successFlag;
    }

    // 在新线程中连接设备
    @Override
    public void startConnectThread(String address) {
        Util.showLog(TAG, "startConnectThread:" + address);
        // Each call starts a new plain thread, so repeated discoveries of one address can start
        // parallel connect tasks.
        ConnectDeviceTask task = new ConnectDeviceTask(address, this);
        Thread thread = new Thread(task);
        thread.start();
    }
}
