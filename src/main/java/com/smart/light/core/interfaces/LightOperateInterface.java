/*
 * Operations on one light, identified by getAddress: colour writes, timers, flash and gradual
 * modes, automatic switching, password checks and updates, name upload through upNameStart, upName
 * and upNameEnd, and raw writes to a characteristic UUID.
 */
package com.smart.light.core.interfaces;

import com.smart.light.core.model.LightObject;
import com.smart.light.core.symbol.LightState;

import java.util.UUID;

public interface LightOperateInterface {
    void addTimer(int delta, LightState state, int dimming);

    boolean checkDevicePassword();

    void cleanPassword();

    void closeTimer();

    String getAddress();

    int getBulbKind();

    boolean getIsSupportSaveName();

    LightObject getLightObject();

    void initLightColor();

    void initLightName();

    void setAutomaticSwitch(int automaticSwitch);

    void setLightGradual(int selectedValue);

    void setModeFlash(int mode);

    void startTimer();

    void upName(byte[] command);

    void upNameEnd(int length);

    void upNameStart();

    void updatePassword(String password);

    void writeInfo(UUID characteristic, byte[] command);

    void writeLightColor(byte[] colorByte, boolean fixed);
}
