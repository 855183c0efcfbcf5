/*
 * Shows a title-less screen. onCreate sets no content view, and btnback, a click handler taking
 * the pressed View, finishes it.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 如何使用
 */
public class LightingFAQActivity extends Activity {

	public void btnback(View v){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
