/*
 * Byte and string helpers for what the app writes to lights: hex text in both directions, colour
 * bytes, group keys that ignore order, and logging that only runs in debug.
 */
package com.smart.light.core.utils;

import android.util.Log;

import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.DefaultValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 通用工具
 */
public class Util {

    public static void showLog(String tag, String msg) {
        if (DefaultValue.DEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * 0..255 转为有符号字节的值，例如 207 得到 -49
     */
    public static int unsignedToSigned(int value) {
        return value > 127 ? value - 256 : value;
    }

    /**
     * 8 位十六进制颜色转为 4 个字节，例如 "FF8000FF" 得到 FF 80 00 FF
     */
    public static byte[] getColorByte(String color) {
        // Reads only the first 8 hex digits, in either case: "ff80000F" gives FF 80 00 0F, and a
        // shorter string throws.
        return hexToByte(color.substring(0, 8));
    }

    /**
     * 一组灯的键：地址排序后以逗号连接，与灯的顺序无关
     */
    public static String getDevicesKey(ArrayList<LightObject> lights) {
        ArrayList<String> addresses = new ArrayList<String>();
        for (LightObject light : lights) {
            addresses.add(light.getAddress());
        }
        // Sorting makes the key independent of list order; an address listed twice appears twice.
        Collections.sort(addresses);
        StringBuilder key = new StringBuilder();
        for (String address : addresses) {
            if (key.length() > 0) key.append(',');
            key.append(address);
        }
        return key.toString();
    }

    /**
     * 字符串的 UTF-8 字节转为十六进制，每字节两位并以空格分隔
     */
    public static String stringToHex(String str) {
        StringBuilder hex = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            // %X on a negative byte prints its unsigned value, so 0xE7 shows as E7, not FFFFFFE7.
            hex.append(String.format("%02X ", b));
        }
        return hex.toString().trim();
    }

    public static byte[] hexToByte(String hex) {
        // Each pair is parsed in base 16 and narrowed to a byte, so "E7" gives 231, stored as -25;
        // an odd trailing digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 十六进制的 UTF-8 字节转回字符串
     */
    public static String hexToString(String hex) {
        return new String(hexToByte(hex), StandardCharsets.UTF_8);
    }
}
