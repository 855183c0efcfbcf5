package com.bluetooth.smart.light.activity;

import android.app.Activity;

/**
 * Holds the flag that makes Equipment list one placeholder test light when nothing was found.
 */
public class DialogActivity extends Activity {
	public static boolean showTestLight = false;
}
