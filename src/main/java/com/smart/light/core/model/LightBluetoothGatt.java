/*
 * Wraps one BluetoothGatt and lazily builds the LightObject for its device, marking it CONNECTED
 * and deriving its authorize state from the cached lock state. The light object also serves as the
 * connected flag: disconnect and release clear it, and isDisconnect reports true while it is null.
 * release also closes the GATT and drops the reference, so later calls behave as if there were no
 * connection.
 */
package com.smart.light.core.model;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.symbol.DeviceLockState;

public class LightBluetoothGatt {
    public static final String TAG = LightBluetoothGatt.class.getSimpleName();
    private BluetoothGatt bluetoothGatt;
    private LightObject lightObject = null;
    private Context context;

    public LightBluetoothGatt(Context context, BluetoothGatt bluetoothGatt) {
        this.context = context;
        this.bluetoothGatt = bluetoothGatt;
    }

    public void disconnect() {
        lightObject = null;
        if (bluetoothGatt != null) bluetoothGatt.disconnect();
    }

    public String getAddress() {
        // May create the light object as a side effect; the address comes from
        // LightObject.toString, which is the device MAC.
        LightObject lightObject = getLightObject();
        return lightObject != null ? lightObject.toString() : null;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public LightObject getLightObject() {
        if (lightObject == null && bluetoothGatt != null && bluetoothGatt.getDevice() != null) {
            lightObject = new LightObject(bluetoothGatt.getDevice(), context);
            lightObject.connectState = ConnectState.CONNECTED;
            // A device with no cached lock needs no authorization; a locked one is treated as
            // already passed, unlike LightObject.updateContent, which leaves it at DEFAULT.
            lightObject.authorizeState = lightObject.lockState == DeviceLockState.NOTHING ? AuthorizeState.NOTHING : AuthorizeState.PASS;
        }

        // This runs on every call, so the colour is reloaded from Cache each time and not only
        // when the object is created.
        if (lightObject != null) lightObject.setColor(context, Cache.getLightColor(context, lightObject.toString()));

        return lightObject;
    }

    public boolean isDisconnect() {
        boolean disconnect = true;
        if (bluetoothGatt != null) {
            Log.v(TAG, "gatt address：" + bluetoothGatt.getDevice().getAddress());
            // With a GATT present, this is true before getLightObject first runs and after
            // disconnect or release.
            disconnect = lightObject == null;
        }
        return disconnect;
    }

    public void release() {
        lightObject = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }
}
