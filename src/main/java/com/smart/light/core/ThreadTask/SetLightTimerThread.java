/*
 * Turns a device's weekly timers into one-shot alarms: the timers are cloned, each selected
 * weekday is expanded into its next absolute time, and the results are sorted and programmed as
 * gaps between consecutive alarms. run closes existing timers first and ends with startTimer, so
 * the light's whole timer set is replaced.
 */
package com.smart.light.core.ThreadTask;

import android.util.Log;

import com.smart.light.core.interfaces.LightOperateInterface;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.model.TimerObjectComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 设置定时 <br>
 * 目前规则是：一次定时对应一个定时器，若多次定时同时生效则设置多个定时器。
 * 
 */
public class SetLightTimerThread extends BaseThread {

	public static final String TAG = SetLightTimerThread.class.getSimpleName();
	private LightOperateInterface lightOperate;
	private ArrayList<TimerObject> timers;

	public SetLightTimerThread(LightOperateInterface lightOperate,
			ArrayList<TimerObject> timers) {
		super();
		this.lightOperate = lightOperate;
		// computeNextTimers clears week flags on these clones and removes drained ones, so this
		// list, also returned by getTimerList, is empty after run.
		this.timers = copyTimerList(timers);
	}

	/**
	 * 计算定时
	 */
	private ArrayList<TimerObject> computeNextTimers(
			ArrayList<TimerObject> timers) {
		long currentTime = System.currentTimeMillis();
		Date currDate = new Date(currentTime);
		// getDay gives 0 for Sunday through 6 for Saturday; Sunday is moved to 7 below so that
		// days compare as Monday 1 to Sunday 7.
		int currDay = currDate.getDay();
		long currSecond = currentTime / 1000;
		ArrayList<TimerObject> newList = new ArrayList<TimerObject>();
		while (timers.size() > 0) {
			// 取一个定时进行循环
			TimerObject timer = timers.get(0);
			// A timer stays at index 0 until all its weekday flags are cleared; one with no flags
			// gets today's flag and is handled on the next pass.
			int first = timer.getFirstWeek();
			if (first < 0) {
				// 未设置星期，默认设为当天
				timer.week[currDay % 7] = true;
			} else {
				// 调整下星期，现在0为星期日
				if (first == 0) {
					first = 7;
				}
				if (currDay == 0) {
					currDay = 7;
				}
				TimerObject newTimer = new TimerObject();
				newTimer.copyState(timer);
				int gap = 0;
				// Example: with today Wednesday 3 and first Monday 1, the gap is 7 - 3 + 1 = 5
				// days; on the same day it is 0 if the time is still ahead, else 7.
				if (first >= currDay) {
					gap = first - currDay;
					if (gap == 0) {
						if (timer.time > currSecond) {
							// 在同一天中，并且配置时间没有过期
						} else {
							gap = 7;
						}
					}
				} else {
					gap = 7 - currDay + first;
				}
				Log.v(TAG, "gap:" + gap);
				Log.v(TAG, "time:" + timer.time);
				// 一天的秒数
				newTimer.time = timer.time + gap * 86400;
				newList.add(newTimer);
				// 设置下次无效
				timer.week[first == 7 ? 0 : first] = false;
				if (timer.getFirstWeek() < 0) {
					// 无效删除
					timers.remove(timer);
				}
			}
		}
		return newList;
	}

	/**
	 * 复制设备定时器列表
	 * 
	 * @param timers
	 * @return
	 */
	public ArrayList<TimerObject> copyTimerList(ArrayList<TimerObject> timers) {
		ArrayList<TimerObject> copys = new ArrayList<TimerObject>();
		if (timers != null) {
			for (TimerObject timerObject : timers) {
				copys.add(timerObject.clone());
			}
		}
		return copys;
	}

	public String getAddress() {
		return lightOperate.getAddress();
	}

	/**
	 * 获取定时
	 * 
	 * @return
	 */
	public ArrayList<TimerObject> getTimerList() {
		return timers;
	}

	@Override
	public void run() {
		// 设置前，关闭并清除所有定时器
		lightOperate.closeTimer();
		// 将时间点和state、delayed关联起来
		ArrayList<TimerObject> timerList = computeNextTimers(timers);
		// 时间日期升序
		Collections.sort(timerList, new TimerObjectComparator());
		Log.v(TAG, lightOperate.getAddress() + " timerList count:"
				+ timerList.size());
		long currTime = System.currentTimeMillis();
		for (int i = 0; i < timerList.size(); i++) {
			TimerObject timer = timerList.get(i);
			if (timer.isRun) {
				int gap = 0;
				long time = timer.getTimeMillis();
				if (time > currTime) {
					// 时间大于当前才设置
					gap = (int) (time - currTime);
					// 更新上一次时间，累加时间差才准确
					currTime = time;
				} else {
					// 小于等于都是0
					gap = 0;
				}
				Log.v(TAG, "addTimer gap:" + gap);
				// A time not strictly later than the previous alarm gives 0 and is not added.
				if (gap > 0) {
					lightOperate.addTimer(gap, timer.state, timer.delayed);
				}
			}
		}
		lightOperate.startTimer();
	}
}
