/*
 * Process-wide mutable defaults that other code reads directly, so assigning one changes behaviour
 * everywhere it is read.
 */
package com.smart.light.core.parameter;

import com.smart.light.core.symbol.CustomType;

/**
 * 全局参数默认值
 */
public class DefaultValue {
    /**
     * 当前客户类型，由应用启动时设置
     */
    public static CustomType CURR_CUSTOM = CustomType.ZX;
    /**
     * Util.showLog writes verbose logs only while this is true; otherwise its messages are
     * dropped.
     */
    public static boolean DEBUG = false;
    /**
     * 生产测试模式
     */
    public static boolean PRODUCTION_TEST = false;
    /**
     * 一次扫描持续的时间（毫秒）
     */
    public static int SCAN_DEVICE_PERIOD = 3000;
    /**
     * 两次扫描之间的周期（毫秒）
     */
    public static int SCAN_DEVICE_SPACE = 5000;
    /**
     * 同一设备连续指令之间的间隔（毫秒）
     */
    public static int BLE_COMMAND_SPACE = 50;
    /**
     * 定时列表的最大条数
     */
    public static int TIMER_COUNT_MAX = 16;
    /**
     * 默认渐变时间
     */
    public static int LIGHT_GRADUAL_CHANGE_TIME = 2;
    /**
     * 自动关灯的延时
     */
    public static long LIGHT_AUTOMATIC_OFF_DELAY = 30;
    /**
     * 律动的最小音量
     */
    public static int RHYTHM_VOLUME_MIN = 10;
}
