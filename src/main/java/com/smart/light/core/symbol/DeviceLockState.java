/*
 * Int flags for a device lock: encrypted, open, or not yet entered.
 */
package com.smart.light.core.symbol;

/**
 * 设备锁开放、加密。<br/>
 */

public class DeviceLockState {
    public static final int ENCRYPT = 0; //加密
    public static final int OPEN = 1; //开放
    public static final int NOTHING = -1; //未输入

}
