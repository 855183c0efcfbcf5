package com.smart.light.core.symbol;

/**
 * 设备授权状态
 */
public enum AuthorizeState {
    /**
     * Has no numeric code field, so only the constant name and declaration order identify a state.
     */
    NOTHING,//空
    DEFAULT,//默认
    REFUSE,//被拒绝
    PASS,//通过
}
