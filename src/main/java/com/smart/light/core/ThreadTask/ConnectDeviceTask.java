/*
 * Runs one blocking connect to a device address and, unless the result is still CONNECTING, posts
 * the resulting state through the service's handler with either the light's data or just the
 * address.
 */
package com.smart.light.core.ThreadTask;

import android.os.Bundle;

import com.smart.light.core.interfaces.BleServiceInterface;
import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.utils.Util;

/**
 * 连接设备线程
 */
public class ConnectDeviceTask implements Runnable {

    public static final String TAG = ConnectDeviceTask.class.getSimpleName();
    private String address;
    private BleServiceInterface bleService;

    public ConnectDeviceTask(String address, BleServiceInterface bleService) {
        this.address = address;
        this.bleService = bleService;
    }

    @Override
    public void run() {
        Util.showLog(TAG, "start");
        ConnectState connectState = bleService.connect(address);
        Util.showLog(TAG, "ConnectState:" + connectState);
        // A CONNECTING result ends the task without posting any message.
        if (connectState != ConnectState.CONNECTING) {
            LightOperateInterface lightOperate = bleService.getOperateInterface(address);
            Bundle bundle = new Bundle();
            if (lightOperate != null) {
                LightObject lightObject = lightOperate.getLightObject();
                if (lightObject != null) {
                    // Stamps the new state on the light's object before it goes into the bundle
                    // under VALUE.
                    lightObject.connectState = connectState;
                }
                bundle.putParcelable("VALUE", lightObject);
            } else {
                // With no operate interface for the address, the bundle carries only the address
                // under ADDRESS.
                bundle.putString("ADDRESS", address);
            }
            // The message code is the state's numeric value, so receivers tell outcomes apart by
            // it.
            bleService.sendHandlerMessage(bundle, connectState.getValue());
        }
        Util.showLog(TAG, "end");
    }
}
