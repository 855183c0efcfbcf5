/*
 * Builds fresh byte arrays for Bluetooth light commands, with everything zero except the opcode
 * and a few fields. Most builders start from the nine-byte zero buffer of getEmptyCommand and put
 * an opcode from the int constants into byte 0. The name-end command uses the twenty-byte buffer
 * instead. getGradualChange, getRGBWCommand and getTimerAddCommand change the opcode, length or
 * layout by CustomType. No state is shared, so each call returns a new array the caller may fill
 * in.
 */
package com.smart.light.core.symbol;

public class BleCommands
{
    public static final String TAG = BleCommands.class.getSimpleName();
    public static final int TIMER_ADD = 0x30;
    public static final int TIMER_START = 0x31;
    public static final int TIMER_CLOSE = 0x3f;
    public static final int UPDATE_NAME_END = 0x20;
    public static final int CLEAN_PASSWORD = 0x20;
    public static final int SEND_PASSWORD = 0x21;
    public static final int UPDATE_PASSWORD = 0x24;
    public static final int RGBW = 0x14;
    public static final int RGBW_ELGATO = 0x34;
    public static final int GRADUAL_CHANGE = 0x15;
    public static final int GRADUAL_CHANGE_ELGATO = 0x35;
    public static final int MODE_FLASH = 0x45;
    public static final int SET_AUTOMATIC_SWITCH = 0x40;
    public static final int GET_NAME = -0x80;
    public static final int READ_ERROR_CODE = 0x01;

    /**
     * Nine-byte buffer with TIMER_ADD in byte 0. Only the non-JD branch of getTimerAddCommand uses
     * it.
     */
    private static byte[] getTimerAddBaseCommand()
    {
        byte[] value = getEmptyCommand();
        value[0] = TIMER_ADD;
        return value;
    }

    /**
     * 获取空命令
     *
     * @return 返回byte[9]
     */
    public static byte[] getEmptyCommand()
    {
        return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    public static byte[] getEmptyCommandForName()
    {
        return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * 获取渐变命令
     */
    public static byte[] getGradualChange(CustomType customType)
    {
        // Three shapes. CWD, JD, ZX_NONE and Roscom get a single zero byte. Elgato gets thirteen
        // bytes led by 0x35. Every other type gets nine bytes led by 0x15, and so does a null
        // argument, which falls to the last branch.
        byte[] value = null;
        if (customType == CustomType.CWD || customType == CustomType.JD || customType == CustomType.ZX_NONE || customType == CustomType.Roscom)
        {
            value = new byte[]{0x00};
        }
        else if (customType == CustomType.Elgato)
        {
            value = new byte[]{GRADUAL_CHANGE_ELGATO, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        else
        {
            value = new byte[]{GRADUAL_CHANGE, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        return value;
    }

    /**
     * 获取闪光灯命令
     */
    public static byte[] getModeFlashCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = MODE_FLASH;
        return array;
    }

    /**
     * 获取rgbw命令
     */
    public static byte[] getRGBWCommand(CustomType type)
    {
        byte[] array = getEmptyCommand();
        // Only Elgato changes the opcode, 0x34 instead of 0x14; the array is nine bytes either
        // way.
        if (type == CustomType.Elgato)
        {
            array[0] = RGBW_ELGATO;
        }
        else
        {
            array[0] = RGBW;
        }
        return array;
    }

    /**
     * 获取读取错误代码命令
     */
    public static byte[] getReadErrorCodeCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = READ_ERROR_CODE;
        return array;
    }

    /***
     获取发送密码命令
     */
    public static byte[] getSendPasswordCommand() {
        byte[] array = getEmptyCommand();
        array[0] = SEND_PASSWORD;
        return array;
    }

    /**
     * 获取定时命令
     * JD 灯的定时命令特别（非标准）
     *
     * @param color      开关状态
     * @param timeMillis 定时时间
     * @return 返回定时命令
     */
    public static byte[] getTimerAddCommand(int color, long timeMillis, CustomType customType)
    {
        byte[] bytes = null;
        /***
         * JD 定时命令需要发送绝对时间 且 命令特殊
         */
        if (customType == CustomType.JD)
        {
            // In the JD layout, byte 0 is a flag: 0x80 (-128) for on, 0x40 for off, zero for any
            // other color. Bytes 1 to 4 hold the low 32 bits of timeMillis, high byte first,
            // because each byte cast keeps only the low eight bits of its quotient; timeMillis
            // 0x01020304 gives 1, 2, 3, 4.
            bytes = BleCommands.getEmptyCommand();
            if (color == LightState.ON.getValue())
            {
                bytes[0] = -128;
            }
            else if (color == LightState.OFF.getValue())
            {
                bytes[0] = 64;
            }
            else
            {
                bytes[0] = 0;
            }
            bytes[1] = (byte) (timeMillis / 16777216L);
            bytes[2] = (byte) ((timeMillis / 65536L) % 256L);
            bytes[3] = (byte) ((timeMillis / 256L) % 256L);
            bytes[4] = (byte) (timeMillis % 256L);
        }
        else
        {
            // For other types, byte 1 is color cast to a byte, and bytes 2 and 3 hold timeMillis
            // in whole minutes, high byte first. For example, 18,000,000 ms is 300 minutes and
            // gives bytes 1 and 44.
            bytes = BleCommands.getTimerAddBaseCommand();
            bytes[1] = (byte) color;
            long second = (timeMillis / 1000L) / 60L;
            bytes[2] = (byte) ((second / 256L) % 256L);
            bytes[3] = (byte) (second % 256L);
        }

        return bytes;
    }

    /**
     * 获取定时开始命令
     *
     * @return 返回定时开始命令
     */
    public static byte[] getTimerStartCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = TIMER_START;
        return array;
    }

    /**
     * 定时关闭命令
     *
     * @return 返回定时关闭命令
     */
    public static byte[] getTimerCloseCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = TIMER_CLOSE;
        return array;
    }

    /**
     * 更新名称结束命令
     *
     * @param length 名称的长度
     */
    public static byte[] getUpNameEndCommand(int length)
    {
        // Twenty-byte buffer; length is cast to a byte, so only its low eight bits are kept.
        byte[] array = getEmptyCommandForName();
        array[0] = UPDATE_NAME_END;
        array[1] = (byte) length;
        return array;
    }

    /**
     * 获取更新密码命令
     *
     * @return 返回更新密码命令
     */
    public static byte[] getUpdatePasswordCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = UPDATE_PASSWORD;
        return array;
    }

    /**
     * 获取清理密码命令
     *
     * @return 返回清理密码命令
     */
    public static byte[] getCleanPasswordCommand()
    {
        byte[] array = getEmptyCommand();
        array[0] = CLEAN_PASSWORD;
        return array;
    }

    /**
     * 是否开启自动开关
     */
    public static byte[] getAutomaticSwitchCommand()
    {
        // Built as a literal, but it has the same nine-byte shape as getEmptyCommand, with the
        // opcode in byte 0.
        return new byte[]{SET_AUTOMATIC_SWITCH, 0, 0, 0, 0, 0, 0, 0, 0};
    }
}
