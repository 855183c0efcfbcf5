/*
 * Connection progress and error states for a Bluetooth device, each with an int code. Codes run
 * from 0x00 to 0x14 in declaration order with no gaps, so each code equals the constant's ordinal.
 */
package com.smart.light.core.symbol;

/**
 * 描述:  连接状态、错误。
 */
public enum ConnectState {
   /*
    * 未应用
    */
    NOTHING(0x00),
    /*
     * 连接完成
     */
    CONNECTED(0x01),
    /*
     * 正在连接中
     */
    CONNECTING(0x02),
    /*
     * 已断开连接
     */
    DISCONNECT(0x03),
    /*
     * 断开连接中
     */
    DISCONNECTING(0x04),
    /*
     * 服务已启动
     */
    SERVICES_START(0x05),
    /*
     * 服务已准备完成
     */
    SERVICES_READY(0x06),

    /*
     * 错误-连接超出最大数量
     */
    ERROR_CONNECT_COUNT_MAX(0x07),
    /*
     * 错误-MAC地址错误
     */
    ERROR_MAC_ADDRESS(0x08),
    /*
      * 错误-手机未打开蓝牙
     */
    ERROR_BLUETOOTH_ADAPTER(0x09),
    /*
     * 错误-连接远程设备失败
     */
    ERROR_CONNECT_REMOTE_DEVICE(0x0a),
    /*
     * 错误-获取服务失败
     */
    ERROR_GET_SERVICES(0x0b),
    /*
     * 错误-获取特征失败
     */
    ERROR_GET_CHARACTERISTIC(0x0c),
    /*
     * 状态将改变，在onCharacteristicWrite中
     */
    CHANGE_CONTENT(0x0d),
    /*
     * 获取内容完成、到编辑界面
     */
    GET_CONTENT_COMPLETE(0x0e),
    /*
     * 停止扫描任务
     */
    DISCOVER_DERVICE(0x0f),
    /*
     * 改变设备
     */
    CHANGE_DERVICES(0x10),
    /**
     * 扫描设备结束
     */
    SCAN_DERVICE_END(0x11),
    /**
     * 授权设备被拒绝
     */
    STATE_AUTHORIZE_REFUSE(0x12),
    /**
     * 正在验证密码
     */
    STATE_PASSWORD_VERIFYING(0x13),


    GET_INFO_START(0x14)
    ;

    // 定义私有变量
    private final int value;

    /**
     * Stores the code given at declaration; it never changes after that.
     */
    ConnectState(int value) {
        this.value = value;
    }

    /**
     * Returns the fixed code, for callers that pass the state around as a plain int instead of the
     * enum.
     */
    public final int getValue() {
        return value;
    }
}
