/*
 * Drives one BLE lamp over GATT. The constructor opens the connection, and the callback object
 * then takes it through service discovery, an optional name read, an optional password check and a
 * first color read. Each stage is reported to the UI Handler as a Message whose what is a
 * ConnectState value and whose Bundle carries the LightObject under "VALUE". Every read and write
 * is packed into a BleCommandObject and handed to the context, which must implement
 * BleServiceInterface. The characteristic each command uses depends on customType, which
 * onServicesDiscovered may refine, so the UUID getters can answer differently before and after
 * discovery.
 */
package com.smart.light.core.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.BleCommandType;
import com.smart.light.core.symbol.BleCommands;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.symbol.DeviceLockState;
import com.smart.light.core.symbol.LightState;
import com.smart.light.core.utils.Util;

import java.util.List;
import java.util.UUID;

/**
 * Holds one BluetoothGatt per lamp, and every GATT event lands on gattCallback. Apart from
 * connect, disconnect and release, the public methods never call the GATT themselves; they only
 * queue BleCommandObjects that carry it.
 */
public class LightBluetoothService implements LightOperateInterface {

  /**
   * LogCat tag
   */
  public final static String TAG = LightBluetoothService.class.getSimpleName();

  /**
   * The UUIDs of the bluetooth services
   */
  public final static UUID SERVICE_UUID = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");
  /**
   * If this second service is found on a ZX lamp, the type becomes ZX_NONE. It is also the service
   * scanned for the name characteristic for every type that getServiceUUID does not map elsewhere.
   */
  public final static UUID SERVICE_UUID2 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

  public final static UUID INFO_LIGHT_CONTROL_UUID = UUID
          .fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
  /**
   * If the service from getServiceUUID holds this characteristic, name support is enabled. Name
   * reads and writes both use it, and the name comes back as chunked notifications on it.
   */
  public final static UUID INFO_LIGHT_NAME_UUID =
          UUID.fromString("0000ffee-0000-1000-8000-00805f9b34fb");
  /**
   * For Asbis, ZX and Roscom_encrypt this is the write target for password, color and gradual
   * commands. It is also the timer target for every type other than CWD and JD.
   */
  public final static UUID ALL_CONTROL_UUID = UUID
          .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
  public final static UUID COMMANDS_UUID = UUID
          .fromString("0000ffe7-0000-1000-8000-00805f9b34fb");
  public final static UUID READ_UUID = UUID
          .fromString("0000ffe8-0000-1000-8000-00805f9b34fb");
  /**
   * Carries password answers for every type except Asbis, and color for Asbis, ZX and
   * Roscom_encrypt.
   */
  public final static UUID GREEN_LIGHT_CONTROL_UUID = UUID
          .fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
  public final static UUID BLUE_LIGHT_CONTROL_UUID = UUID
          .fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
  public final static UUID WHITE_LIGHT_CONTROL_UUID = UUID
          .fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
  public final static UUID WRGB_LIGHT_CONTROL_UUID = UUID
          .fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
  public final static UUID SHADE_CONTROL_UUID = UUID
          .fromString("0000ffe6-0000-1000-8000-00805f9b34fb");
  public final static UUID AUTO_SHOT_OFF_UUID = UUID
          .fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
  public final static UUID FADE_SHOT_ON_UUID = UUID
          .fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
  public final static UUID AUTO_SHOT_ON_UUID = UUID
          .fromString("0000ffd3-0000-1000-8000-00805f9b34fb");

  /**
   * Used only when customType is Elgato. Its command characteristic is what getCommandsUUID,
   * getNotificationUUID, getReadColorUUID and getUpdateColorUUID all return for that type.
   */
  public static final UUID SERVICE_ELGATO_UUID = UUID.fromString("F815E810-456C-6761-746F-4D756E696368");
  public static final UUID COMMANDS_ELGATO_UUID = UUID.fromString("F815E811-456C-6761-746F-4D756E696368");

  /**
   * A context for accessing application-specific resources and classes
   */
  private Context context;

  /**
   * UI worker thread for communication to UI
   */
  private Handler handler = null;
  /**
   * Remote BLE device
   */
  private BluetoothDevice bluetoothDevice;
  /**
   * Connection to the GATT service on the remote BLE device
   */
  private BluetoothGatt bluetoothGatt;
  /**
   * The lamp object for current BLE device
   */
  private LightObject lightObject;
  /**
   * To submit a command to background worker thread
   */
  private BleServiceInterface bleService;

  /**
   * If the device support name save
   */
  private boolean supportSaveName;
  /**
   * Collects name hex digits across notification chunks until a short chunk ends the name. It is
   * emptied after each completed name and before each new name request.
   */
  private StringBuffer nameBuffer = new StringBuffer();

  /**
   * Selects characteristics and command formats. onServicesDiscovered may replace ZX with ZX_NONE
   * or Roscom with Roscom_encrypt for the rest of this instance's life.
   */
  private CustomType customType;

  /**
   * Construction the communication interface for single LAMP
   * @param context A context for accessing application-specific resources and classes
   * @param handler UI worker thread for communication to UI
   * @param device Remote BLE device
   */
  public LightBluetoothService(Context context, Handler handler, BluetoothDevice device, CustomType type) {
    this.context = context;
    this.handler = handler;
    this.bluetoothDevice = device;
    // The context must implement BleServiceInterface, or this cast throws ClassCastException.
    // Every command in this class is queued through it.
    this.bleService = (BleServiceInterface) this.context;
    // With autoConnect false, the connection is attempted directly. gattCallback is already set
    // here because field initializers run before the constructor body.
    this.bluetoothGatt = this.bluetoothDevice.connectGatt(this.context, false, gattCallback);
    this.lightObject = new LightObject(this.bluetoothDevice, this.context);
    this.customType = type;
  }

  /**
   * Transform characteristic's value to a string presentation
   * @param characteristic Characteristic of the service
   * @return The string presentation of characteristic's value
   */
  private String getCharacteristicHexValue(BluetoothGattCharacteristic characteristic) {
    // Returns null for a null or empty value. Otherwise each byte becomes two uppercase hex digits
    // and a space, so bytes 0x14, 0xFF give "14 FF ", with a trailing space that callers strip or
    // ignore.
    String result = null;
    byte[] rawResult = characteristic.getValue();
    if (rawResult != null && rawResult.length > 0) {
      StringBuilder sb = new StringBuilder(rawResult.length);
      for (byte byteChar : rawResult) {
        sb.append(String.format("%02X ", byteChar));
      }
      result = sb.toString();
    }
    return result;
  }


  /**
   * Handle the password verification result
   */
  private void handlePasswordResult(final int result) {
    Log.v(TAG, getAddress() + " checkDevicePasswordResult:" + result);

    Bundle bundle;
    // A first byte of 0 means accepted: the state becomes PASS and the first color read starts at
    // once. Any other value marks REFUSE and reports STATE_AUTHORIZE_REFUSE without reading the
    // color.
    if (result == 0) {
      lightObject.authorizeState = AuthorizeState.PASS;

      initLightColor();
    }
    else {
      lightObject.authorizeState = AuthorizeState.REFUSE;

      bundle = new Bundle();
      bundle.putParcelable("VALUE", lightObject);
      sendMessage(bundle, ConnectState.STATE_AUTHORIZE_REFUSE.getValue());
    }
  }

  /**
   * Send message to UI
   */
  private void sendMessage(Bundle bundle, int what) {
    //Message the bundle to UI
    if (handler != null) {
      // Messages are dropped while no handler is set. Every caller passes a ConnectState value as
      // what.
      Message msg = Message.obtain(handler, what);
      msg.setData(bundle);
      msg.sendToTarget();
    }
  }

  /**
   * Send message to ui about the lamp's color change
   * @param address A MAC address of the lamp
   * @param color The light color
   */
  private void handleColorUpdate(String address, String color) {
    // Removes the entry that the disconnect path stores with addDeviceDisconnectTake, now that a
    // fresh color has arrived.
    Cache.delDeviceDisconnectTake(context, address);

    lightObject.setColor(context, color);
    lightObject.connectState = ConnectState.GET_CONTENT_COMPLETE;

    Bundle bundle = new Bundle();
    bundle.putParcelable("VALUE", lightObject);
    sendMessage(bundle, ConnectState.GET_CONTENT_COMPLETE.getValue());
  }

  private boolean isGattReady() {
    // Fails when the GATT is gone or the lamp is not marked connected; a null lightObject with a
    // live GATT still passes. On failure with a lamp object, the UI gets a DISCONNECT message and
    // the calling command method returns without queuing anything.
    if (bluetoothGatt == null || ((lightObject != null) && !lightObject.isConnectDevice)) {
      if(lightObject != null) {
        lightObject.isConnectDevice = false;

        Bundle bundle = new Bundle();
        bundle.putParcelable("VALUE", lightObject);
        sendMessage(bundle, ConnectState.DISCONNECT.getValue());
      }
      return false;
    }

    return true;
  }

  /**
   * The interface of gatt for events' callback.
   */
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      UUID characteristicUuid = characteristic.getUuid();
      String address = gatt.getDevice().getAddress();

      String value = getCharacteristicHexValue(characteristic);
      // Spaces are removed so each byte takes exactly two characters, and every substring offset
      // below counts two characters per byte.
      value = value.replace(" ", "");

      Log.v(TAG, "onCharacteristicChanged address: " + address);
      Log.v(TAG, "onCharacteristicChanged uuid: " + characteristic.getUuid().toString());
      Log.v(TAG, "onCharacteristicChanged value: " + value);

      //If it is name setting feedback
      if (characteristicUuid.equals(INFO_LIGHT_NAME_UUID)) {

        // The first byte is the chunk length in bytes. A length from 1 to 19 appends that many
        // bytes of hex, and a length below 19 marks the last chunk, so 19 means more chunks follow
        // and 0 ends the name with what is already buffered. For example, "03" followed by six hex
        // digits appends those six digits and finishes the name.
        int length = Integer.parseInt(value.substring(0, 2), 16);
        if (length > 0 && length < 20) {
          nameBuffer.append(value.substring(2, 2 + length * 2));
        }

        if (length < 19) {
          if (nameBuffer.length() > 0) {
            String incomeName = Util.hexToString(nameBuffer.toString());
            if(incomeName != null && incomeName.length() > 0) {
              lightObject.setDeviceName(incomeName);
              Cache.setLightName(context, address, incomeName);
            }

            nameBuffer.delete(0, nameBuffer.length());
          }

          //Disable and cancel name notifications
          bleService.delNotificationSet(address);

          // Name handling is done, so the connection continues with the same password-or-color
          // step that onServicesDiscovered takes when names are unsupported.
          if (!checkDevicePassword()) {
            initLightColor();
          }
          else {
            lightObject.connectState = ConnectState.STATE_PASSWORD_VERIFYING;
          }
        }

        // Name chunks never fall through to the color or password parsing below.
        return;
      }

      //Update color based on value
      String color = null;
      UUID readColorUUID = getReadColorUUID();
      if (readColorUUID.equals(characteristicUuid)) {

        // A 17-byte reply (34 hex digits) starting with 0x34 takes bytes 7, 5, 3 and 1, in that
        // order. If byte 1 is 11, byte 3 is 22, byte 5 is 33 and byte 7 is 44, the color is
        // 44332211. Integer.toString gives "34" and "14" here, which can match the uppercase hex
        // because they contain no letters.
        if (value.length() == 0x22 && value.subSequence(0, 2).equals(Integer.toString(0x34, 16))) {
          color = value.substring(14, 16) + value.substring(10, 12) +
                  value.substring(6, 8) + value.substring(2, 4);
        }
        else if (value.length() == 0x12 && value.subSequence(0, 2).equals(Integer.toString(0x14, 16))) {
          // A 9-byte reply (18 hex digits) starting with 0x14 keeps bytes 1 to 4 in order, so 14
          // 10 20 30 40 followed by four more bytes yields 10203040.
          color = value.substring(2, 10);
        }
      }
      //Notify UI update LAMP's color
      if (color != null) {
        Util.showLog(TAG, "update address:" + address +" color:" + color);
        handleColorUpdate(address, color);
      }
      else {
        // This runs only while a password answer is pending. For every type except Asbis, the
        // password answer shares GREEN_LIGHT_CONTROL_UUID, which is also the color characteristic
        // for ZX and Roscom_encrypt, so a GREEN notification that matched no color pattern is read
        // as a password result.
        if (lightObject.authorizeState == AuthorizeState.DEFAULT && getReadPasswordVerifyUUID().equals(characteristicUuid)) {
          int passwordResult = Integer.parseInt(value.substring(0, 2), 16);
          handlePasswordResult(passwordResult);
        }
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      // Only successful reads are handled; any other status produces no state change and no
      // message.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        UUID characteristicUuid = characteristic.getUuid();
        String address = gatt.getDevice().getAddress();
        String value = getCharacteristicHexValue(characteristic);

        Log.v(TAG, "onCharacteristicRead address: " + address);
        Log.v(TAG, "onCharacteristicRead uuid: " + characteristicUuid.toString());
        Log.v(TAG, "onCharacteristicRead value: " + value);

        UUID readColorUUID = getReadColorUUID();
        UUID readPasswordVerifyUUID = getReadPasswordVerifyUUID();
        if (readPasswordVerifyUUID.equals(characteristicUuid)
                || readColorUUID.equals(characteristicUuid)) {
          if (readPasswordVerifyUUID.equals(characteristicUuid)) {
            // The value still contains spaces here, but its first two characters are the first
            // byte in hex.
            int passwordResult = Integer.parseInt(value.substring(0, 2), 16);
            handlePasswordResult(passwordResult);
          }
          else if (readColorUUID.equals(characteristicUuid)) {
            String incomeColor;
            // ZX and Roscom_encrypt replies start with a leading byte, so bytes 1 to 4 form the
            // color. Other types use the whole value with spaces removed, so "10 20 30 40 "
            // becomes 10203040.
            if (customType == CustomType.ZX || customType == CustomType.Roscom_encrypt) {
              incomeColor = value.replace(" ", "").substring(2, 10);
            } else {
              incomeColor = value.replace(" ", "");
            }

            handleColorUpdate(address, incomeColor);
          }
        }
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        UUID characteristicUuid = characteristic.getUuid();
        String address = gatt.getDevice().getAddress();
        String value = getCharacteristicHexValue(characteristic).replace(" ", "");

        Log.v(TAG, "onCharacteristicWrite address: " + address);
        Log.v(TAG, "onCharacteristicWrite uuid: " + characteristicUuid.toString());
        Log.v(TAG, "onCharacteristicWrite value: " + value);

        // Only confirmed writes to the color-update characteristic matter here. Their color is
        // passed to lightObject.setColor without a UI message, so the lamp object follows what was
        // last written.
        if (!getUpdateColorUUID().equals(characteristicUuid)) {
          return;
        }

        String color = null;
        // A 4-byte write (8 hex digits) is taken whole. A 9-byte write starting with 0x14 gives
        // bytes 1 to 4, and any other shape is ignored.
        if ((value.length() == 0x12 && value.subSequence(0, 2).equals(Integer.toString(0x14, 16)))
                || (value.length() == 8)) {
          if (value.length() == 8) {
            color = value;
          }
          else {
            color = value.substring(2, 10);
          }
        }

        if (color != null) {
          Util.showLog(TAG, "update address:" + address +" color:" + color);
          //Update internal color
          lightObject.setColor(context, color);
        }
      }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      String address = gatt.getDevice().getAddress();
      Log.v(TAG, "onConnectionStateChange address:" + address + ",newState:" + newState);

      // A status of 133 is dropped unless it reports a disconnect, which is handled as any other.
      if (status == 133 && newState != BluetoothProfile.STATE_DISCONNECTED) {
        return;
      }

      // Repeated connected reports are ignored while the lamp is already marked connected, so
      // discovery starts at most once per connection.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        if (!lightObject.isConnectDevice) {
          //Conncted complete
          lightObject.isConnectDevice = true;
          lightObject.connectState = ConnectState.SERVICES_START;

          Cache.addDeviceDisconnectState(context, address, true);

          Bundle bundle = new Bundle();
          bundle.putParcelable("VALUE", lightObject);
          sendMessage(bundle, ConnectState.CONNECTED.getValue());

          //Start discovery service
          BluetoothLeService.isDiscoveredServices = gatt.discoverServices();
          // The result of discoverServices is kept in the static
          // BluetoothLeService.isDiscoveredServices, which onServicesDiscovered clears again. A
          // false return is reported to the UI as ERROR_GET_SERVICES.
          if (!BluetoothLeService.isDiscoveredServices) {
            //Notify UI Error get discover service
            lightObject.connectState = ConnectState.ERROR_GET_SERVICES;

            Bundle errorGetServiceBundle = new Bundle();
            errorGetServiceBundle.putParcelable("VALUE", lightObject);
            sendMessage(errorGetServiceBundle, ConnectState.ERROR_GET_SERVICES.getValue());
          }
        }

      }
      else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        BluetoothLeService.isDiscoveredServices = false;

        // A drop while the password answer is pending is recorded as a password error for this
        // address.
        if (lightObject.connectState == ConnectState.STATE_PASSWORD_VERIFYING) {
          Cache.setLightPasswordErrorTake(context, address, true);
        }

        lightObject.connectState = ConnectState.DISCONNECT;
        lightObject.authorizeState = AuthorizeState.DEFAULT;
        // The last color is cached only if the lamp was still marked connected. disconnect(true)
        // clears that flag first, so a requested disconnect skips this step.
        if(lightObject.isConnectDevice) {
          lightObject.isConnectDevice = false;

          Cache.addDeviceDisconnectTake(context, address, lightObject.getColor());
        }

        Cache.addDeviceDisconnectState(context, address, false);

        Bundle bundle = new Bundle();
        bundle.putParcelable("VALUE", lightObject);
        sendMessage(bundle, ConnectState.DISCONNECT.getValue());

        // The GATT is closed and dropped. After any disconnect, connect() returns false and
        // isGattReady() fails, and only the constructor opens a new GATT.
        bluetoothGatt.close();
        bluetoothGatt = null;
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      String address = gatt.getDevice().getAddress();
      Util.showLog(TAG, "onDescriptorWrite address:" + address + ",status:" + status);
      if (status == BluetoothGatt.GATT_SUCCESS) {
        // Success is recorded per address in the static BluetoothLeService.gattWriteDescriptorIsOk
        // map; a failure leaves the entry as it was.
        BluetoothLeService.gattWriteDescriptorIsOk.put(address, true);
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Log.v(TAG, "onServicesDiscovered address:" + gatt.getDevice().getAddress());
      //Mark service discover completed
      BluetoothLeService.isDiscoveredServices = false;
      // On failure the lamp is reported as ERROR_GET_SERVICES, and no name, password or color step
      // starts.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        lightObject.connectState = ConnectState.SERVICES_READY;

        Bundle bundle = new Bundle();
        bundle.putParcelable("VALUE", lightObject);
        sendMessage(bundle, ConnectState.SERVICES_READY.getValue());

        // Pauses the callback thread for 50 ms after reporting SERVICES_READY and before the first
        // command is queued. An interrupt only prints the trace, and processing continues.
        try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }

        // The type is refined from the discovered services before any UUID is chosen, because
        // every getXxxUUID() below depends on customType. ZX with SERVICE_UUID2 becomes ZX_NONE,
        // and Roscom with SERVICE_UUID becomes Roscom_encrypt. The change is kept for the life of
        // this instance.
        if (customType == CustomType.ZX) {
          if (gatt.getService(SERVICE_UUID2) != null) {
            customType = CustomType.ZX_NONE;
          }
        }
        else if (customType == CustomType.Roscom) {
          if (gatt.getService(SERVICE_UUID) != null) {
            customType = CustomType.Roscom_encrypt;
          }
        }

        boolean hasLightNameService = false;
        // Only the one service that getServiceUUID returns for the refined type is scanned. Name
        // support is found when that service holds INFO_LIGHT_NAME_UUID.
        UUID serviceUuid = getServiceUUID();
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (BluetoothGattService gattService : gattServices) {
          UUID theServiceUuid = gattService.getUuid();
          if (serviceUuid.equals(theServiceUuid)) {
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
              if (INFO_LIGHT_NAME_UUID.equals(characteristic.getUuid())) {
                hasLightNameService = true;
                break;
              }
            }

            break;
          }
        }

        // supportSaveName is only ever set, never cleared, so once a discovery has found the name
        // characteristic it stays true for this instance.
        if (hasLightNameService) {
          supportSaveName = true;
        }
        Util.showLog(TAG, "isSupportSaveName:" + supportSaveName);
        // With name support, the name is read first and the chain resumes from the last name
        // notification. Without it, the password or color step runs directly.
        if (supportSaveName) {
          if (nameBuffer.length() > 0) {
            nameBuffer.delete(0, nameBuffer.length());
          }

          initLightName();
        }
        else {
          // checkDevicePassword returns true when a password was sent. In that case the color is
          // read only after the password reply is accepted.
          if (!checkDevicePassword()) {
            initLightColor();
          }
          else {
            lightObject.connectState = ConnectState.STATE_PASSWORD_VERIFYING;
          }
        }
      }
      else {
        lightObject.connectState = ConnectState.ERROR_GET_SERVICES;

        Bundle bundle = new Bundle();
        bundle.putParcelable("VALUE", lightObject);
        sendMessage(bundle, ConnectState.ERROR_GET_SERVICES.getValue());
      }
    }
  };

  /**
   * Add timer
   * @param delta Time delta from user's selected time
   * @param type The light state to switch to
   */
  @Override
  public void addTimer(final int delta, final LightState type, int dimming) {
    if (!isGattReady()){
      return;
    }

    // For CWD, the dimming level overwrites byte 4 of the timer command and keeps only its low 8
    // bits, so 300 becomes 44. CWD and JD send on COMMANDS_UUID, and every other type sends on
    // ALL_CONTROL_UUID.
    byte[] commands = BleCommands.getTimerAddCommand(type.getValue(), delta, customType);
    if (customType == CustomType.CWD) {
      commands[4] = (byte)dimming;
    }

    UUID uuidCommand;
    if (customType == CustomType.CWD) {
      uuidCommand = COMMANDS_UUID;
    } else if (customType == CustomType.JD) {
      uuidCommand = COMMANDS_UUID;
    } else {
      uuidCommand = ALL_CONTROL_UUID;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = uuidCommand;
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Check device password
   */
  @Override
  public boolean checkDevicePassword() {
    // sendPassword queues the password write and returns true unless the lamp has no lock. Asbis
    // then needs an explicit read of BLUE_LIGHT_CONTROL_UUID, whose answer arrives in
    // onCharacteristicRead. ZX and Roscom_encrypt get their answer as a GREEN_LIGHT_CONTROL_UUID
    // notification in onCharacteristicChanged.
    boolean needPassword = sendPassword();
    if(needPassword) {
      if (customType == CustomType.Asbis) {
        BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
        commandObject.commandType = BleCommandType.read;
        commandObject.characteristicUUID = getReadPasswordVerifyUUID();
        bleService.runBleCommand(commandObject);
      }
      else if (customType == CustomType.ZX) {

      }
      else if (customType == CustomType.Roscom_encrypt) {

      }
    }

    return needPassword;
  }

  /**
   * Clean the lamp's password
   */
  @Override
  public void cleanPassword() {
    if (!isGattReady()){
      return;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    // Asbis, ZX and Roscom_encrypt clear on ALL_CONTROL_UUID. Every other type, including ZX_NONE
    // and Roscom after refinement, clears on COMMANDS_UUID.
    commandObject.characteristicUUID = getClearPasswordUUID();
    commandObject.command = BleCommands.getCleanPasswordCommand();
    bleService.runBleCommand(commandObject);
  }

  /**
   * Close time settings
   */
  @Override
  public void closeTimer() {
    if (!isGattReady()){
      return;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    // Unlike addTimer, the close command always goes to COMMANDS_UUID, whatever the type.
    commandObject.characteristicUUID = COMMANDS_UUID;
    commandObject.command = BleCommands.getTimerCloseCommand();
    bleService.runBleCommand(commandObject);
  }

  /**
   * Connects to the GATT server hosted on the Bluetooth LE device.
   */
  public boolean connect() {
    boolean result = false;
    // Returns false once a disconnect or release has closed the GATT.
    if (bluetoothGatt != null) {
      Log.v(TAG, "connect address:" + bluetoothDevice.getAddress());
      result = bluetoothGatt.connect();
    }
    return result;
  }

  /**
   * Disconnects an existing connection.
   */
  public void disconnect() {
    disconnect(true);
  }

  public void disconnect(boolean setConnectState) {
    if (bluetoothGatt != null) {
      // Clearing the flag before disconnecting makes isGattReady refuse new commands at once and
      // keeps the disconnect callback from caching the last color. disconnect(false) leaves the
      // flag set until the callback clears it.
      if(setConnectState && lightObject != null) {
        lightObject.isConnectDevice = false;
      }

      bluetoothGatt.disconnect();
    }
  }

  /**
   * Get BLE device MAC address
   * @return bleAddress
   */
  @Override
  public String getAddress() {
    String address = null;

    if (bluetoothDevice != null) {
      address = bluetoothDevice.getAddress();
    }

    return address;
  }

  /**
   * Get lamp bulbKind
   */
  @Override
  public int getBulbKind() {
    // Returns 0 after release has dropped the lamp object.
    int bulbKind = 0;
    if (lightObject != null) {
      bulbKind = lightObject.bulbKind;
    }

    return bulbKind;
  }

  public UUID getClearPasswordUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = ALL_CONTROL_UUID;
    } else if (customType == CustomType.ZX) {
      uuid = ALL_CONTROL_UUID;
    } else if (customType == CustomType.Roscom_encrypt) {
      uuid = ALL_CONTROL_UUID;
    }
    else {
      uuid = COMMANDS_UUID;
    }
    return uuid;
  }

  /**
   * CWD and Elgato have their own command characteristics. All other types, Asbis included, map to
   * WRGB_LIGHT_CONTROL_UUID.
   */
  public UUID getCommandsUUID() {
    UUID uuid = null;
    if (customType == CustomType.CWD) {
      uuid = COMMANDS_UUID;
    }
    else if (customType == CustomType.Elgato) {
      uuid = COMMANDS_ELGATO_UUID;
    }
    else {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    return uuid;
  }

  @Override
  public LightObject getLightObject() {
    return lightObject;
  }

  /**
   * CWD listens on READ_UUID, Elgato on its single characteristic, and every other type on
   * GREEN_LIGHT_CONTROL_UUID.
   */
  public UUID getNotificationUUID() {
    UUID uuid = null;
    if (customType == CustomType.CWD) {
      uuid = READ_UUID;
    }
    else if (customType == CustomType.Elgato) {
      uuid = COMMANDS_ELGATO_UUID;
    }
    else {
      uuid = GREEN_LIGHT_CONTROL_UUID;
    }
    return uuid;
  }

  /**
   * CWD, JD, ZX_NONE, Roscom and every unlisted type fall to WRGB_LIGHT_CONTROL_UUID. Both the
   * read and the change callbacks compare incoming characteristics against this UUID, so it
   * decides which replies count as color.
   */
  public UUID getReadColorUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = GREEN_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.ZX) {
      uuid = GREEN_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.Roscom_encrypt) {
      uuid = GREEN_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.Elgato) {
      uuid = COMMANDS_ELGATO_UUID;
    }
    else {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    return uuid;
  }

  /**
   * Asbis reports the password result on its own characteristic. All other types share
   * GREEN_LIGHT_CONTROL_UUID with the color.
   */
  public UUID getReadPasswordVerifyUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = BLUE_LIGHT_CONTROL_UUID;
    }
    else {
      uuid = GREEN_LIGHT_CONTROL_UUID;
    }
    return uuid;
  }

  /**
   * Send lamp password
   */
  private boolean sendPassword() {
    boolean result = false;

    // With no lock, the state becomes NOTHING and nothing is sent, so the caller goes straight to
    // the color read.
    if (lightObject.lockState == DeviceLockState.NOTHING) {
      lightObject.authorizeState = AuthorizeState.NOTHING;
    }
    else {
      lightObject.authorizeState = AuthorizeState.DEFAULT;

      byte[] sendCommands = BleCommands.getSendPasswordCommand();

      String address = getAddress();
      String password = Cache.getLightPassword(context, address);
      Log.v(TAG, getAddress() + " password set:" + (password != null));
      if (password != null) {

        char[] temp = password.toCharArray();

        // Each of the first four characters becomes its digit value at bytes 1 to 4; missing
        // places become 0 and extra characters are ignored, so "12" gives 1, 2, 0, 0. Without a
        // cached password, the command is sent as getSendPasswordCommand returned it.
        for (int i = 0; i < 4; i++) {
          if (i < temp.length)
            sendCommands[i + 1] = (byte) (temp[i] - '0');
          else
            sendCommands[i + 1] = 0;
        }
      }

      BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
      commandObject.commandType = BleCommandType.write;
      commandObject.characteristicUUID = getSendPasswordUUID();

      // For these two types, the command carries GREEN_LIGHT_CONTROL_UUID as its notification
      // characteristic, since that is where their answer arrives.
      if (customType == CustomType.ZX || customType == CustomType.Roscom_encrypt) {
        commandObject.notificationUUID = GREEN_LIGHT_CONTROL_UUID;
      }

      commandObject.command = sendCommands;
      bleService.runBleCommand(commandObject);

      // True means a password reply is now awaited, and authorizeState stays DEFAULT until
      // handlePasswordResult runs.
      result = true;

      Log.d(TAG, "type: sendpassword");
    }

    return result;
  }

  /**
   * Same mapping as getClearPasswordUUID and getUpdatePasswordUUID.
   */
  public UUID getSendPasswordUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.ZX) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.Roscom_encrypt) {
      uuid = ALL_CONTROL_UUID;
    }
    else {
      uuid = COMMANDS_UUID;
    }
    return uuid;
  }

  /**
   * ZX_NONE and Roscom fall to SERVICE_UUID2, matching the service that refined or kept them.
   */
  public UUID getServiceUUID() {
    UUID uuid = null;
    if (customType == CustomType.ZX) {
      uuid = SERVICE_UUID;
    }
    else if (customType == CustomType.Asbis) {
      uuid = SERVICE_UUID;
    }
    else if (customType == CustomType.Roscom_encrypt) {
      uuid = SERVICE_UUID;
    }
    else if (customType == CustomType.Elgato) {
      uuid = SERVICE_ELGATO_UUID;
    }
    else {
      uuid = SERVICE_UUID2;
    }
    return uuid;
  }

  /**
   * Get the name save support state
   */
  @Override
  public boolean getIsSupportSaveName() {
    return supportSaveName;
  }

  /**
   * onCharacteristicWrite filters confirmations by this UUID, so writeLightColor and the write
   * callback always agree on the target. Types not listed here fall back to COMMANDS_UUID.
   */
  public UUID getUpdateColorUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.ZX) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.Roscom_encrypt) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.CWD) {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.ZX_NONE) {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.JD) {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.Roscom) {
      uuid = WRGB_LIGHT_CONTROL_UUID;
    }
    else if (customType == CustomType.Elgato) {
      uuid = COMMANDS_ELGATO_UUID;
    }
    else {
      uuid = COMMANDS_UUID;
    }
    return uuid;
  }

  /**
   * CWD, ZX_NONE and Roscom use SHADE_CONTROL_UUID, and Asbis, ZX and Roscom_encrypt use
   * ALL_CONTROL_UUID. Every other type, Elgato included, uses COMMANDS_UUID.
   */
  public UUID getUpdateGradualUUID() {
    UUID uuid = null;
    if (customType == CustomType.CWD)
    {
      uuid = SHADE_CONTROL_UUID;
    } else if (customType == CustomType.ZX_NONE) {
      uuid = SHADE_CONTROL_UUID;
    } else if (customType == CustomType.Roscom) {
      uuid = SHADE_CONTROL_UUID;
    } else if (customType == CustomType.Asbis) {
      uuid = ALL_CONTROL_UUID;
    } else if (customType == CustomType.ZX) {
      uuid = ALL_CONTROL_UUID;
    } else if (customType == CustomType.Roscom_encrypt) {
      uuid = ALL_CONTROL_UUID;
    } else  {
      uuid = COMMANDS_UUID;
    }
    return uuid;
  }

  public UUID getUpdatePasswordUUID() {
    UUID uuid = null;
    if (customType == CustomType.Asbis) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.ZX) {
      uuid = ALL_CONTROL_UUID;
    }
    else if (customType == CustomType.Roscom_encrypt) {
      uuid = ALL_CONTROL_UUID;
    }
    else {
      uuid = COMMANDS_UUID;
    }
    return uuid;
  }

  /**
   * Get the color of the lamp
   */
  @Override
  public void initLightColor() {
    // Reports GET_INFO_START under the CHANGE_CONTENT message code before queuing the request. The
    // answer is handled in onCharacteristicChanged or onCharacteristicRead, which move the state
    // to GET_CONTENT_COMPLETE.
    lightObject.connectState = ConnectState.GET_INFO_START;

    Bundle bundle = new Bundle();
    bundle.putParcelable("VALUE", lightObject);
    sendMessage(bundle, ConnectState.CHANGE_CONTENT.getValue());

    byte[] commands = null;

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    // Elgato is asked by writing the single byte 0x34 and answers by notification.
    // onCharacteristicChanged accepts that answer only as a 34-digit reply starting with 34.
    if (customType == CustomType.Elgato) {
      commandObject.commandType = BleCommandType.write;
      commandObject.notificationUUID = COMMANDS_ELGATO_UUID;

      commands = new byte[1];
      commands[0] = (byte)0x34;
    }
    else if (customType == CustomType.ZX || customType == CustomType.Roscom_encrypt) {
      // ZX and Roscom_encrypt are asked with a write and answer by notification on
      // GREEN_LIGHT_CONTROL_UUID.
      commandObject.commandType = BleCommandType.write;
      commandObject.notificationUUID = GREEN_LIGHT_CONTROL_UUID;
      commands = BleCommands.getRGBWCommand(customType);
    } else {
      // Other types are read directly, and the value arrives in onCharacteristicRead. Asbis, CWD,
      // Roscom and ZX_NONE carry no command, while the remaining types attach the RGBW command to
      // the read object.
      commandObject.commandType = BleCommandType.read;
      if (customType != CustomType.Asbis && customType != CustomType.CWD && customType != CustomType.Roscom && customType != CustomType.ZX_NONE) {
        commands = BleCommands.getRGBWCommand(customType);
      }
    }

    UUID uuid = getReadColorUUID();

    commandObject.characteristicUUID = uuid;
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Get the name of the lamp
   */
  @Override
  public void initLightName() {
    byte[] command = BleCommands.getEmptyCommandForName();

    // Setting the first byte to 0x80 is what separates this request from upNameStart, which writes
    // the empty command unchanged. Replies arrive as notifications on the same characteristic.
    command[0] = -128;//1000 0000

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = INFO_LIGHT_NAME_UUID;
    commandObject.notificationUUID = INFO_LIGHT_NAME_UUID;
    commandObject.command = command;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Disconnects only while the lamp is still marked connected, but always closes the GATT and
   * drops the lamp object. Afterwards getBulbKind returns 0 and getLightObject returns null.
   */
  public void release() {
    if (bluetoothGatt != null) {
      if (lightObject != null && lightObject.isConnectDevice) {
        bluetoothGatt.disconnect();
      }
      bluetoothGatt.close();
      bluetoothGatt = null;
    }

    lightObject = null;
  }

  /*
   * Set automatic switching
   */
  @Override
  public void setAutomaticSwitch(int automaticSwitch) {
    if (!isGattReady()){
      return;
    }

    byte[] commands = BleCommands.getAutomaticSwitchCommand();
    // The value goes into byte 1, keeping only its low 8 bits, and the command always uses
    // COMMANDS_UUID.
    commands[1] = (byte)automaticSwitch;

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = COMMANDS_UUID;
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Set up UI worker thread for communication to UI
   */
  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * Set rate of light changes
   */
  @Override
  public void setLightGradual(int selectedValue) {
    if (!isGattReady()){
      return;
    }

    byte[] commands = BleCommands.getGradualChange(customType);
    // A one-byte command carries the rate at index 0; a longer one carries it at index 1, after
    // its leading byte.
    if (commands.length == 1) {
      commands[0] = (byte)selectedValue;
    } else {
      commands[1] = (byte)selectedValue;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = getUpdateGradualUUID();
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Set the light mode to flashing
   */
  @Override
  public void setModeFlash(int mode) {
    if (!isGattReady()){
      return;
    }

    byte[] commands = BleCommands.getModeFlashCommand();
    // The mode goes into byte 1, after the command's leading byte, and is sent on COMMANDS_UUID
    // for every type.
    commands[1] = (byte)mode;

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = COMMANDS_UUID;
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Start timing
   */
  @Override
  public void startTimer() {
    if (!isGattReady()){
      return;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = COMMANDS_UUID;
    commandObject.command = BleCommands.getTimerStartCommand();
    bleService.runBleCommand(commandObject);
  }

  /**
   * Modify lamp name
   * @param command The text command for name update
   */
  @Override
  public void upName(byte[] command) {
    if (!isGattReady()){
      return;
    }

    // Writes the caller's bytes unchanged to the name characteristic. Unlike initLightName, it
    // sets no notification characteristic.
    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = INFO_LIGHT_NAME_UUID;
    commandObject.command = command;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Modify end of name
   */
  @Override
  public void upNameEnd(int length) {
    if (!isGattReady()){
      return;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = INFO_LIGHT_NAME_UUID;
    // getUpNameEndCommand builds the closing command from the given length.
    commandObject.command = BleCommands.getUpNameEndCommand(length);
    bleService.runBleCommand(commandObject);
  }

  /**
   * Start modifying name
   */
  @Override
  public void upNameStart() {
    if (!isGattReady()){
      return;
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = INFO_LIGHT_NAME_UUID;
    // Writes the empty name command exactly as returned, without the 0x80 first byte that
    // initLightName sets.
    commandObject.command = BleCommands.getEmptyCommandForName();
    bleService.runBleCommand(commandObject);
  }

  /**
   * Update lamp password
   */
  @Override
  public void updatePassword(String newPassword) {
    if (!isGattReady()){
      return;
    }

    byte[] commands = BleCommands.getUpdatePasswordCommand();

    char[] temp = newPassword.toCharArray();
    // Each character becomes its digit value, starting at byte 1, so "4321" fills bytes 1 to 4
    // with 4, 3, 2 and 1.
    for (int i = 0; i < temp.length; i++) {
      commands[i + 1] = (byte) (temp[i] - '0');
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = getUpdatePasswordUUID();
    commandObject.command = commands;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Write data to the lamp
   * @param characteristicUUID Command UUID on service
   * @param command Lamp consumption command
   */
  @Override
  public void writeInfo(UUID characteristicUUID, byte[] command) {
    if (!isGattReady()){
      return;
    }

    // Writes raw bytes to whatever characteristic the caller names, bypassing the type-based UUID
    // mapping.
    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = characteristicUUID;
    commandObject.command = command;
    bleService.runBleCommand(commandObject);
  }

  /**
   * Write the color to the lamp
   * @param command Lamp consumption command
   */
  @Override
  public void writeLightColor(byte[] command, boolean fixed) {
    if (!isGattReady()){
      return;
    }

    // The target is taken from getUpdateColorUUID before any rewriting of the bytes.
    UUID uuid = getUpdateColorUUID();

    // For Asbis, ZX, Roscom_encrypt and Elgato, the caller's bytes are copied into a fresh RGBW
    // command from index 1, keeping that command's leading byte. A 4-byte color therefore lands in
    // bytes 1 to 4.
    if (customType == CustomType.Asbis || (customType == CustomType.ZX || customType == CustomType.Roscom_encrypt || customType == CustomType.Elgato)) {
      byte[] temp = BleCommands.getRGBWCommand(customType);
      for (int i = 0; i < command.length; i++) {
        temp[i + 1] = command[i];
      }

      command = temp;
    }

    // With fixed set, bulbs keep only white by zeroing R, G and B. Strips zero R, G and B when
    // they are all 0xFF or all 0x00, and otherwise zero the white byte. The 9-byte RGBW form holds
    // these bytes one place later than the bare 4-byte form.
    if (fixed && customType != CustomType.Elgato) {
      //Set R G B ZERO
      if (getBulbKind() == DeviceKind.WHITE) {//Bulb
        // Only the 9-byte form whose first byte equals BleCommands.RGBW, or a bare 4-byte color,
        // is changed; any other length passes through untouched.
        if (command.length == 9 && command[0] == BleCommands.RGBW) {
          command[1] = 0x00;
          command[2] = 0x00;
          command[3] = 0x00;
        }
        else if (command.length == 4) {
          command[0] = 0x00;
          command[1] = 0x00;
          command[2] = 0x00;
        }
      }
      else {//strip
        if (command.length == 9 && command[0] == BleCommands.RGBW) {
          if ((command[1] == (byte) 0xFF && command[2] == (byte) 0xFF && command[3] == (byte) 0xFF)
                  || (command[1] == 0x00 && command[2] == 0x00 && command[3] == 0x00)) {
            command[1] = 0x00;
            command[2] = 0x00;
            command[3] = 0x00;
          }
          else {
            command[4] = 0x00;
          }
        }
        else if (command.length == 4) {
          // For example, on a strip the 4-byte color FF FF FF 80 becomes 00 00 00 80, while 10 20
          // 30 40 becomes 10 20 30 00.
          if ((command[0] == (byte) 0xFF && command[1] == (byte) 0xFF && command[2] == (byte) 0xFF)
                  || (command[0] == 0x00 && command[1] == 0x00 && command[2] == 0x00)) {
            command[0] = 0x00;
            command[1] = 0x00;
            command[2] = 0x00;
          }
          else {
            command[3] = 0x00;
          }
        }
      }
    }

    BleCommandObject commandObject = new BleCommandObject(bluetoothGatt);
    commandObject.commandType = BleCommandType.write;
    commandObject.characteristicUUID = uuid;
    commandObject.command = command;
    bleService.runBleCommand(commandObject);
  }
}
