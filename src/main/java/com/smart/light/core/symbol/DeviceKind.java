package com.smart.light.core.symbol;

/**
 * 设备类型
 */

public class DeviceKind {
    /**
     * 彩色灯
     */
    public static final int COLOR = 0x00;
    /**
     * 白色灯
     */
    public static final int WHITE = 0x01;
    /**
     * 单独白色灯
     */
    public static final int TRICOLOR = 0x10;



}
