/*
 * Parcelable model of one bulb, keyed by its Bluetooth MAC address, which toString returns and
 * which every Cache call here uses. updateContent loads the display name, lock state and bulb kind
 * from Cache, and setColor writes the colour hex string back under the address, so colour persists
 * across instances. close saves the currently cached colour as the last colour and sets
 * CLOSE_COLOR; open restores that last colour, or DEFAULT_COLOR if the saved value was
 * CLOSE_COLOR. The connection and authorization fields are runtime state that restoreState resets.
 */
package com.smart.light.core.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.symbol.DeviceLockState;
import com.smart.light.core.utils.Util;

public class LightObject implements Parcelable {
    public static final String DEFAULT_COLOR = "FFFFFFFF";// 默认为开启状态，白色
    public static final String CLOSE_COLOR = "00000000";// 关闭颜色

    private String deviceName;
    private String color;
    private String address;

    public BluetoothDevice bluetoothDevice;
    public boolean isConnectDevice;
    /**
     * Runtime state, reset by restoreState; updateContent recomputes authorizeState from
     * lockState.
     */
    public ConnectState connectState = ConnectState.NOTHING;
    public AuthorizeState authorizeState = AuthorizeState.DEFAULT;
    public boolean isSelect;
    public int bulbKind = 0;
    public int lockState = DeviceLockState.NOTHING;// -1：nothing,unknown
    public int version = 0;

    /**
     * Leaves every field at its default; CREATOR then fills the fields from the parcel.
     */
    public LightObject() {
        bluetoothDevice = null;
    }

    /**
     * device must not be null, because updateContent reads its address immediately.
     */
    public LightObject(BluetoothDevice device, Context context) {
        updateContent(device, context);
    }

    public void close(Context context) {
        // Reads the persisted colour rather than the field, so close records whatever was last
        // saved for this address.
        String lightColor = Cache.getLightColor(context, this.toString());
        Cache.setLightlastColor(context, this.toString(), lightColor);
        Util.showLog("LightObject", "close last color:" + lightColor);
        setColor(context, LightObject.CLOSE_COLOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getColor() {
        // A light whose colour was never set counts as closed, so isClose returns true.
        if (color == null) color = CLOSE_COLOR;
        return color;
    }

    public byte[] getColorByte() {
        byte[] result = Util.getColorByte(getColor());
        if (bulbKind == DeviceKind.WHITE) {// this bulb kind clears the first three colour bytes
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
        }
        return result;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isClose() {
        return getColor().equals(CLOSE_COLOR);
    }

    public void open(Context context) {
        String color = Cache.getLightlastColor(context, this.toString());
        // Closing a light that is already closed stores CLOSE_COLOR as the last colour, so the
        // next open turns it on white instead of leaving it off.
        if (color.equals(LightObject.CLOSE_COLOR)) color = LightObject.DEFAULT_COLOR;
        Util.showLog("LightObject", "open color:" + color);
        setColor(context, color);
    }

    public void restoreState() {
        isConnectDevice = false;
        connectState = ConnectState.NOTHING;
        authorizeState = AuthorizeState.DEFAULT;
    }

    public void setColor(Context context, String color) {
        // Writes through to Cache under the address, which is how
        // LightBluetoothGatt.getLightObject and later instances read it back.
        this.color = color;
        Cache.setLightColor(context, this.toString(), this.color);
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    @Override
    public String toString() {
        return bluetoothDevice != null ? bluetoothDevice.getAddress() : null;
    }

    public void updateContent(BluetoothDevice device, Context context) {
        bluetoothDevice = device;
        address = bluetoothDevice.getAddress();
        String deviceName = bluetoothDevice.getName();

        // For one custom build, one advertised name is swapped for another before the Cache name
        // lookup.
        if (DefaultValue.CURR_CUSTOM == CustomType.Roscom && "Nexturn".equals(deviceName)) deviceName = "New Deal BBL";

        this.deviceName = Cache.getLightName(context, address, deviceName);
        lockState = Cache.getDeviceLockState(context, address);
        bulbKind = Cache.getDeviceKind(context, address);
        // A device with no cached lock needs no authorization; a locked device starts at DEFAULT
        // here, not PASS.
        authorizeState = lockState == DeviceLockState.NOTHING ? AuthorizeState.NOTHING : AuthorizeState.DEFAULT;
    }

    public void updateContent(Context context) {
        // Reloads the cached name, lock state and kind for the current device; throws if
        // bluetoothDevice is null.
        updateContent(bluetoothDevice, context);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR reads the fields in this exact order, with boxed values for the flag and enums.
        out.writeString(deviceName);
        out.writeString(color);
        // Enums go through writeValue as Serializable; isSelect and version are not written, so an
        // unparcelled light has false and 0.
        out.writeValue(isConnectDevice);
        out.writeValue(connectState);
        out.writeValue(authorizeState);
        out.writeInt(bulbKind);
        out.writeInt(lockState);
        out.writeString(address);
        out.writeParcelable(bluetoothDevice, flags);
    }

    public static final Parcelable.Creator<LightObject> CREATOR = new Parcelable.Creator<LightObject>() {
        @Override
        public LightObject createFromParcel(Parcel in) {
            LightObject light = new LightObject();
            light.deviceName = in.readString();
            light.color = in.readString();
            light.isConnectDevice = (Boolean) in.readValue(null);
            light.connectState = (ConnectState) in.readValue(null);
            light.authorizeState = (AuthorizeState) in.readValue(null);
            light.bulbKind = in.readInt();
            light.lockState = in.readInt();
            light.address = in.readString();
            // Uses BluetoothDevice's own class loader to restore the device parcel.
            light.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
            return light;
        }

        @Override
        public LightObject[] newArray(int size) {
            return new LightObject[size];
        }
    };
}
