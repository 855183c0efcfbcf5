/*
 * Shared static list of connected devices, held as strings.
 */
package com.bluetooth.smart.light.util;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
  /*已经连接的设备*/
  public static List<String> connectdevicelist=new ArrayList<String>();
  
}
