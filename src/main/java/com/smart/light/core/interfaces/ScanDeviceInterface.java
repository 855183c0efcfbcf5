/*
 * Scan listener that receives each discovered LightObject, the updated device list, and the end of
 * the scan.
 */
package com.smart.light.core.interfaces;

import com.smart.light.core.model.LightObject;

import java.util.ArrayList;

public interface ScanDeviceInterface {
    void changeDevices(ArrayList<LightObject> arraylist);

    void discoverDevice(LightObject lightObject);

    void scanEnd();
}
