/*
 * Contract for the BLE service: connecting by device address, running read, write and notification
 * commands held in BleCommandObject, posting Bundles to a handler by message code, and giving out
 * each device's LightOperateInterface.
 */
package com.smart.light.core.interfaces;

import android.os.Bundle;

import com.smart.light.core.model.BleCommandObject;
import com.smart.light.core.symbol.ConnectState;

import java.util.ArrayList;

public interface BleServiceInterface {
    ConnectState connect(String address);

    void delNotificationSet(String address);

    LightOperateInterface getOperateInterface(String address);

    void readInfo(BleCommandObject command);

    void runBleCommand(BleCommandObject command);

    void runBleCommand(ArrayList<BleCommandObject> commands);

    void sendHandlerMessage(Bundle bundle, int what);

    void startConnectThread(String address);

    void writeInfo(BleCommandObject command);
}
