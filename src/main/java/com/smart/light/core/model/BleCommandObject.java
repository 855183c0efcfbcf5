/*
 * Mutable holder for one GATT operation: raw bytes, the target connection, a command type, and
 * characteristic and notification UUIDs.
 */
package com.smart.light.core.model;

import android.bluetooth.BluetoothGatt;

import com.smart.light.core.symbol.BleCommandType;

import java.util.UUID;

public class BleCommandObject {
    public byte[] command;
    public BluetoothGatt bluetoothGatt;
    public BleCommandType commandType;
    public UUID characteristicUUID;
    public UUID notificationUUID;
    private String address;

    public BleCommandObject(BluetoothGatt gatt) {
        bluetoothGatt = gatt;
    }

    public String getAddress() {
        // Reads the address from the GATT device on the first call and caches it; without a GATT
        // it returns null.
        if (address == null && bluetoothGatt != null) {
            address = bluetoothGatt.getDevice().getAddress();
        }
        return address;
    }
}
