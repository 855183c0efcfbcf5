/*
 * Wheel adapter offering two fixed labels, AM and PM, by index.
 */
package com.bluetooth.smart.light.util.picker;

public class WhileAdapter implements WheelAdapter {
  private String[] amPmLabels = { "AM", "PM" };

  @Override
  public String getItem(int index) {
    // Only indexes 0 and 1 are valid; others throw.
    return amPmLabels[index];
  }

  @Override
  public int getItemsCount() {
    return amPmLabels.length;
  }

  @Override
  public int getMaximumLength(){
    return 2;
  }

}
