/*
 * Two kinds of command a Bluetooth operation can be: write or read.
 */
package com.smart.light.core.symbol;

/**
 * 命令类型
 */

public enum BleCommandType {
    write,
    read
}
