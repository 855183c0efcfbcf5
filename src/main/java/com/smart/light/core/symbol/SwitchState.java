/*
 * Switch states, each with the int code used for on and off; zero means empty.
 */
package com.smart.light.core.symbol;

/**
 * 描述:  开关状态的命令
 */

public enum SwitchState {
    EMPTY(0x00),
    ON(0x01), //开
    OFF(0x02), //关
    ;

    // 定义私有变量
    private final int value;

    SwitchState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
