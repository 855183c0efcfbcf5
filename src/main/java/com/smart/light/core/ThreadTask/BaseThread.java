/*
 * Base for worker threads whose loops poll running: startThread sets it before start(), and
 * stopThread clears it and interrupts any sleep.
 */
package com.smart.light.core.ThreadTask;

import com.smart.light.core.utils.Util;

/**
 * 线程基类
 */
public class BaseThread extends Thread {
	/**
	 * 是否启动
	 */
	protected boolean running;
	/**
	 * 是否停止
	 */
	protected boolean stopped;

	/**
	 * 是否正常启动
	 * 
	 * @return
	 */
	public boolean isRun() {
		return running;
	}

	/**
	 * 是否正常停止
	 * 
	 * @return
	 */
	public boolean isStop() {
		return stopped;
	}

	/**
	 * 开始线程
	 */
	public boolean startThread() {
		boolean isOK = true;
		if (!running) {
			Util.showLog("Thread", "start");
			running = true;
			start();
		} else {
			// Already running means start() is skipped, since a Thread may be started only once.
			isOK = false;
		}
		return isOK;
	}

	/**
	 * 停止线程
	 */
	public boolean stopThread() {
		boolean isOK = false;
		if (running) {
			Util.showLog("Thread", "stop");
			running = false;
			interrupt();
			isOK = true;
		}
		return isOK;
	}
}
