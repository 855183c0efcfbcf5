package com.smart.light.core.symbol;

/**
 * 客户类型。
 */

public enum CustomType {
    /*
     * 原有的命令 JD
     */
    JD,
    /*
     * 原有的命令 ZX 使用CustomType.ZX_NONE
     */
    ZX,
    /*
     * 原有的命令 ZX_NONE
     */
    ZX_NONE,
    /**
     * Like JD, ZX_NONE and Roscom, CWD gets the one-byte gradual change command in BleCommands.
     */
    CWD,
    /*
     * 发现回应信息是uuid - 90A5 需要转码
     */
    Asbis,
    /*
     * 发现回应信息是uuid - 90C3 需要转码
     */
    Elgato,
    /*
     * 命令8位
     */
    Roscom,
    /*
     * 除handshake可以正常连接外，其它命令均使用加密传输
     */
    Roscom_encrypt,
    FusionAce,


    ;

    CustomType() {

    }
}
