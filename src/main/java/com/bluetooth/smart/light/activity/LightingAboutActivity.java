/*
 * Shows the about screen with the app name and the version name read from the package manager,
 * plus a text view and an image that both open ViewFipperActivity. JD and CWD builds hide the
 * block holding those two views. CWD builds also create a CWDPageItem, which sends clicks on its
 * six text views and two buttons to one listener. btnback closes the screen.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

public class LightingAboutActivity extends Activity implements View.OnClickListener {
	private TextView aboutVersionTextView;
	private TextView fiveOneRightTextView;
	private ImageView aboutImageView;
	private CWDPageItem cwdPageItem;
	
	/**
	 * Closes this screen; the view argument is not used.
	 */
	public void btnback(View v) {
		LightingAboutActivity.this.finish();
	}
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ViewFipperActivity.class));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.lighting_about_activity);
		aboutVersionTextView = (TextView) findViewById(R.id.about_four_one_right_tv);
		fiveOneRightTextView = (TextView) findViewById(R.id.lighting_about_five_one_right_tv);
		fiveOneRightTextView.setOnClickListener(this);
		aboutImageView = (ImageView) findViewById(R.id.lighting_about_five_one_iv);
		aboutImageView.setOnClickListener(this);
	
		// If the package lookup fails, version stays null, and string concatenation then puts
		// "null" in the label.
		String version = null;
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutVersionTextView.setText("Version:"+getString(R.string.app_name)+" "+version);
		// JD and CWD builds hide the same block; only CWD builds go on to create CWDPageItem.
		if (DefaultValue.CURR_CUSTOM == CustomType.JD) {
			findViewById(R.id.lighting_about_five_rl).setVisibility(View.GONE);
		} else if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			findViewById(R.id.lighting_about_five_rl).setVisibility(View.GONE);
			cwdPageItem = new CWDPageItem();
		}
	}
	
	class CWDPageItem implements View.OnClickListener{
		TextView firstTextView;
		TextView secondTextView;
		TextView thirdTextView;
		TextView fourthTextView;
		TextView fifthTextView;
		TextView sixthTextView;
		Button firstButton;
		Button secondButton;
		
		public CWDPageItem() {
			firstTextView.setOnClickListener(this);						
			secondTextView.setOnClickListener(this);						
			thirdTextView.setOnClickListener(this);						
			fourthTextView.setOnClickListener(this);						
			fifthTextView.setOnClickListener(this);						
			sixthTextView.setOnClickListener(this);						
			firstButton.setOnClickListener(this);						
			secondButton.setOnClickListener(this);						
		};
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
		
	}
}
