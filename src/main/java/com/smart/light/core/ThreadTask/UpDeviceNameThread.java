/*
 * Writes a new name to a light: the light's object is refreshed, then, if the device can store
 * names, upNameStart is sent, followed by one or two name packets and upNameEnd with the byte
 * count.
 */
package com.smart.light.core.ThreadTask;

import android.content.Context;

import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.symbol.BleCommands;
import com.smart.light.core.utils.Util;

/**
 * 更新设备名
 */
public class UpDeviceNameThread extends BaseThread {

    public static final String TAG = UpDeviceNameThread.class.getSimpleName();
    private String deviceName;
    private LightOperateInterface lightOperate;
    private Context context;

    public UpDeviceNameThread(Context context, String deviceName,
                              LightOperateInterface lightOperate) {
        super();
        this.context = context;
        this.deviceName = deviceName;
        this.lightOperate = lightOperate;
    }

    /**
     * 构建名称指令包，首字节为本包名称长度
     *
     * @param startIndex
     * @param endIndex
     * @param nameByte
     * @return
     */
    private byte[] buildNamePacket(int startIndex, int endIndex, byte[] nameByte) {
        byte[] data = BleCommands.getEmptyCommandForName();
        // Byte 0 holds the slice length and the slice follows from byte 1, so the empty command
        // needs room for up to 20 bytes.
        data[0] = (byte) (endIndex - startIndex);
        for (int i = startIndex, j = 1; i < endIndex; i++, j++) {
            data[j] = nameByte[i];
        }
        return data;
    }

    @Override
    public void run() {
        // This refresh runs whether or not the device supports saving names.
        lightOperate.getLightObject().updateContent(context);
        // 设备支持保存名称时才写入
        if (lightOperate.getIsSupportSaveName()) {
            int byteLen = 0;
            lightOperate.upNameStart();
            if (deviceName != null && deviceName.length() > 0) {
                // The name is turned into a hex string, its spaces are removed, and the hex is
                // parsed back into bytes.
                String content = Util.stringToHex(deviceName);
                content = content.replace(" ", "");
                byte[] nameByte = null;
                try {
                    nameByte = Util.hexToByte(content);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Names over 38 bytes, empty names and failed conversions send no packet and end
                // with length 0.
                if (nameByte != null && nameByte.length <= 38) {
                    byteLen = nameByte.length;
                    // More than 19 bytes are split in two: 25 bytes go as 19 then 6, and each
                    // packet starts with its own length.
                    if (nameByte.length > 19) {
                        byte[] value1 = buildNamePacket(0, 19, nameByte);
                        lightOperate.upName(value1);
                        byte[] value2 = buildNamePacket(19, nameByte.length, nameByte);
                        lightOperate.upName(value2);
                    } else {
                        byte[] value1 = buildNamePacket(0, nameByte.length, nameByte);
                        lightOperate.upName(value1);
                    }
                }
            }
            lightOperate.upNameEnd(byteLen);
        }
    }
}
