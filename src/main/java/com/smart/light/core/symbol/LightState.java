package com.smart.light.core.symbol;

/**
 * 灯的开关状态。getValue() 等于序号，代码用它索引 values() 并存入数据库。
 */
public enum LightState {
    ON,
    OFF;

    public final int getValue() {
        return ordinal();
    }
}
