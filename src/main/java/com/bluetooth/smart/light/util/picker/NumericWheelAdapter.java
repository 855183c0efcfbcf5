/*
 * Maps wheel indexes to consecutive integers starting at minValue, optionally formatted with
 * String.format.
 */
package com.bluetooth.smart.light.util.picker;

/**
 * Wheel of the whole numbers from min to max, each shown with the given format.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range gives null; for 0..59, index 60 is one past the end.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int length = Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
		// The formatted maximum can be wider than its digits: "%02d" turns 5 into "05", so the
		// width is 2, not 1.
		return format != null ? Math.max(length, String.format(format, maxValue).length()) : length;
	}
}
