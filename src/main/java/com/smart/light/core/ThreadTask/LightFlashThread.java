/*
 * Flashes a light between a chosen color and dark, with gradual change turned off so each write
 * shows at once, then writes the recover color and restores the default gradual time.
 */
package com.smart.light.core.ThreadTask;

import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.utils.Util;

public class LightFlashThread extends BaseThread {

	public static final String TAG = LightFlashThread.class.getSimpleName();
	/**
	 * 灯操作接口
	 */
	private LightOperateInterface lightOperate;
	/**
	 * 闪光颜色
	 */
	public String flashColor = "FFFFFFFF";
	/**
	 * 恢复颜色
	 */
	public String recoverColor = "FFFFFFFF";
	/**
	 * 闪烁次数
	 */
	public int flashCount = 2;

	public LightFlashThread(LightOperateInterface lightOperate) {
		this.lightOperate = lightOperate;
	}

	@Override
	public void run() {
		// 需要关闭渐变，否则灯闪不会即时更新状态。
		lightOperate.setLightGradual(0);
		// 获取闪烁颜色
		byte[] colorBytes = Util.getColorByte(flashColor);
		// The dark phase is all-zero bytes, except in the JD custom build, which writes its own
		// fixed color string instead.
		byte[] darkBytes = new byte[] { 0x0, 0x0, 0x0, 0x0 };
		if (DefaultValue.CURR_CUSTOM == CustomType.JD) {
			darkBytes = Util.getColorByte("f90d6000");
		}
		for (int i = 0; i < flashCount; i++) {
			lightOperate.writeLightColor(colorBytes, true);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			lightOperate.writeLightColor(darkBytes, true);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 线程处于running状态时持续闪烁，不计次数
			if (running) {
				// Undoes the loop increment, so i stays 0 while running; after stopThread the
				// current pass counts and flashCount-1 more follow, e.g. one extra flash for the
				// default 2.
				i--;
			}
		}
		// 恢复原颜色
		byte[] recoverBytes = Util.getColorByte(recoverColor);
		lightOperate.writeLightColor(recoverBytes, true);
		lightOperate.setLightGradual(DefaultValue.LIGHT_GRADUAL_CHANGE_TIME);
	}

}
