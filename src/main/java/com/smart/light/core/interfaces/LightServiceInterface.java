/*
 * Callbacks for per-light events: discovery by address, connect and disconnect, services ready,
 * content loaded and authorization refused, plus scan end and a device-list change that returns an
 * int.
 */
package com.smart.light.core.interfaces;

import com.smart.light.core.model.LightObject;

public interface LightServiceInterface {
    public void authorizeRefuse(LightObject lightObject);

    public int changeDevices();

    public void discoverDevice(String address);

    public void getContentComplete(LightObject lightObject);

    public void lightConnect(LightObject lightObject);

    public void lightDisconnect(LightObject lightObject);

    public void lightReadyServices(LightObject lightObject);

    public void scanDeviceEnd();
}
