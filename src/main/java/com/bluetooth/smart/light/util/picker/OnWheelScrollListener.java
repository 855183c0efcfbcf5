package com.bluetooth.smart.light.util.picker;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() and onScrollingFinished() methods are called to indicate that
 * the scrolling is started and finished, respectively.
 */
public interface OnWheelScrollListener {
	/**
	 * Scrolling starting callback
	 * @param wheel the wheel view 
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * Scrolling ending callback
	 * @param wheel the wheel view 
	 */
	void onScrollingFinished(WheelView wheel);
}
