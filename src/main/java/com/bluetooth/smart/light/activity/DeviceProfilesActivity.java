/*
 * Lets the user pick one of six lighting scenes for the selected light or group, and replays the
 * stored choice whenever the screen resumes. Each button goes through one shared click listener,
 * which records the scene under sceneKey, highlights that button and sends either four colour
 * bytes through DeviceGroupUtils.groupWriteColor or, for the flash scene, a flash mode command.
 * onResume must set sceneKey before any click, because both reading and storing the scene use it.
 * The static isFlash flag ties this screen to DeviceRhythmActivity, which also reads and clears
 * it.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceKind;
import com.smart.light.core.symbol.LightScene;
import com.smart.light.core.utils.Util;

public class DeviceProfilesActivity extends Activity {
	
	/**
	 * Public and static so another screen can tell that flash mode was switched on here; whoever
	 * clears it also sends groupModeFlash(0), so the flag and the lights stay in step.
	 */
	public static boolean isFlash=false;
    private ImageView movieModeView,readingView,diningView,relaxedView, dynamicView,flashView;
	/**
	 * Storage key for the remembered scene: a key built from the group's device list, or the
	 * single light's address. It is null until onResume runs.
	 */
	private String sceneKey;
	
	/**
	 * Fixed four-byte colour payload. Relaxed and Dynamic both choose between this one and
	 * getPatternBytesB, and for the Asbis custom type they swap which one each uses.
	 */
	private byte[] getPatternBytesA(){
		return new byte[] { (byte) Util.unsignedToSigned(23),(byte) Util.unsignedToSigned(252),(byte) Util.unsignedToSigned(255),(byte) Util.unsignedToSigned(60) };
	}
	
	private byte[] getPatternBytesB(){
		return new byte[] { (byte) Util.unsignedToSigned(255),(byte) Util.unsignedToSigned(76),(byte) Util.unsignedToSigned(0),(byte) Util.unsignedToSigned(180) };
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content, so
		// this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.profiles_activity);

		movieModeView = (ImageView) findViewById(R.id.Movie_mode_imageView);
		readingView = (ImageView) findViewById(R.id.Reading_imageView);
		diningView = (ImageView) findViewById(R.id.Dining_imageView);
		relaxedView = (ImageView) findViewById(R.id.Relaxed_imageView);

		dynamicView = (ImageView) findViewById(R.id.Dynamic_imageView);
		flashView = (ImageView) findViewById(R.id.Flash_imageView);

		MyOnClickListener listener = new MyOnClickListener();
		movieModeView.setOnClickListener(listener);
		readingView.setOnClickListener(listener);
		diningView.setOnClickListener(listener);
		relaxedView.setOnClickListener(listener);

		dynamicView.setOnClickListener(listener);
		flashView.setOnClickListener(listener);

		// Hides layout rows according to the build's custom type: CWD drops two rows, plus a third
		// when the main settings are in WHITE mode, and JD, ZX, Asbis and Roscom each drop one
		// different row.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			findViewById(R.id.about_three_one_rl).setVisibility(View.GONE);
			findViewById(R.id.about_two_two_rl).setVisibility(View.GONE);
			if (DeviceMainSettingActivity.typeMode == DeviceKind.WHITE) {
				findViewById(R.id.about_three_three_rl).setVisibility(View.GONE);
			}
		} else if(DefaultValue.CURR_CUSTOM == CustomType.JD
				|| DefaultValue.CURR_CUSTOM == CustomType.ZX || DefaultValue.CURR_CUSTOM == CustomType.Asbis || DefaultValue.CURR_CUSTOM == CustomType.Roscom){
			findViewById(R.id.about_two_three_rl).setVisibility(View.GONE);
		}
		
		
		// Registers the screen in the shared activity list; onDestroy removes it again, so the two
		// calls must stay paired.
		Cache.activityList.add(this);
	}

	
	/**
	 * One handler for all six scene buttons, told apart by view id; an unknown id falls to default
	 * and does nothing.
	 */
	class MyOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Any click first switches off a running flash, so flash never stays on under a colour
			// scene. Choosing Flash again while it is on sends 0 here and then 1 below.
			if(isFlash){
				isFlash = false;
				DeviceGroupUtils.groupModeFlash(0);
			}
			// Filled per case and sent once; the Relaxed, Dynamic and Flash cases never use it.
			byte[] bs = new byte[4];
			switch (v.getId()) {
			case R.id.Movie_mode_imageView:
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.MOVIE);
				// Highlight rule: the chosen view gets profiles_quan_down and all the others get
				// profiles_quan, so exactly one looks selected.
				movieModeView.setBackgroundResource(R.drawable.profiles_quan_down);
				readingView.setBackgroundResource(R.drawable.profiles_quan);
				diningView.setBackgroundResource(R.drawable.profiles_quan);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan);
				// The flash view is reset to unselected only under CWD; for other custom types
				// this branch leaves its background as it was.
				if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
					flashView.setBackgroundResource(R.drawable.profiles_quan);
				}
				bs[0] =(byte) Util.unsignedToSigned(207);
				bs[1] =(byte) Util.unsignedToSigned(26);
				bs[2] =(byte) Util.unsignedToSigned(255);
				bs[3] =(byte) Util.unsignedToSigned(80);
				DeviceGroupUtils.groupWriteColor(bs);
				break; 
			case R.id.Reading_imageView:
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.READING);
				movieModeView.setBackgroundResource(R.drawable.profiles_quan);
				readingView.setBackgroundResource(R.drawable.profiles_quan_down);
				diningView.setBackgroundResource(R.drawable.profiles_quan);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan);
				if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
					flashView.setBackgroundResource(R.drawable.profiles_quan);
				}
				bs[0] =(byte) Util.unsignedToSigned(0);
				bs[1] =(byte) Util.unsignedToSigned(0);
				bs[2] =(byte) Util.unsignedToSigned(0);
				bs[3] =(byte) Util.unsignedToSigned(255);
				DeviceGroupUtils.groupWriteColor(bs);
				break; 
			case R.id.Dining_imageView:
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.DINING);
				movieModeView.setBackgroundResource(R.drawable.profiles_quan);
				readingView.setBackgroundResource(R.drawable.profiles_quan);
				diningView.setBackgroundResource(R.drawable.profiles_quan_down);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan);
				if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
					flashView.setBackgroundResource(R.drawable.profiles_quan);
				}
				bs[0] =(byte) Util.unsignedToSigned(246);
				bs[1] =(byte) Util.unsignedToSigned(223);
				bs[2] =(byte) Util.unsignedToSigned(0);
				bs[3] =(byte) Util.unsignedToSigned(200);
				DeviceGroupUtils.groupWriteColor(bs);
				break; 
			case R.id.Relaxed_imageView:
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.RELAXED);
				movieModeView.setBackgroundResource(R.drawable.profiles_quan);
				readingView.setBackgroundResource(R.drawable.profiles_quan);
				diningView.setBackgroundResource(R.drawable.profiles_quan);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan_down);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan);
				if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
					flashView.setBackgroundResource(R.drawable.profiles_quan);
				}
				// Relaxed sends B for Asbis and A otherwise, and Dynamic below does the opposite,
				// so the two scenes never send the same bytes.
				if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
					DeviceGroupUtils.groupWriteColor(getPatternBytesB());
				} else {
					DeviceGroupUtils.groupWriteColor(getPatternBytesA());
				}
				
				break; 
				
			case R.id.Dynamic_imageView:
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.DYNAMIC);
				movieModeView.setBackgroundResource(R.drawable.profiles_quan);
				readingView.setBackgroundResource(R.drawable.profiles_quan);
				diningView.setBackgroundResource(R.drawable.profiles_quan);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan_down);
				if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
					flashView.setBackgroundResource(R.drawable.profiles_quan);
				}
				if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
					DeviceGroupUtils.groupWriteColor(getPatternBytesA());
				} else {
					DeviceGroupUtils.groupWriteColor(getPatternBytesB());
				}
				
				break; 
				
			case R.id.Flash_imageView:
				// The flag is set before the command goes out, so a later click here or
				// DeviceRhythmActivity's onResume knows to send groupModeFlash(0). No colour bytes
				// are written for this scene.
				isFlash = true;
				Cache.setLightScene(DeviceProfilesActivity.this, sceneKey, LightScene.FLASH);
				movieModeView.setBackgroundResource(R.drawable.profiles_quan);
				readingView.setBackgroundResource(R.drawable.profiles_quan);
				diningView.setBackgroundResource(R.drawable.profiles_quan);
				relaxedView.setBackgroundResource(R.drawable.profiles_quan);
				dynamicView.setBackgroundResource(R.drawable.profiles_quan);
				flashView.setBackgroundResource(R.drawable.profiles_quan_down);
				DeviceGroupUtils.groupModeFlash(1);
				break; 
			default:
				break;
			}
		}
		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// In group mode the key comes from the whole group list, so each group remembers its own
		// scene apart from any single light.
		if(Equipment.isGroup){
			sceneKey = Util.getDevicesKey(DeviceGroupUtils.getGroupList());
		}else{
			sceneKey = Equipment.selectLightObject.getAddress();
		}
		// Replays the stored scene through performClick, which runs the listener again: it
		// re-sends the command, sets the highlight and stores the same value. A value that matches
		// no scene leaves the lights and highlights unchanged.
		String rememberedScene = Cache.getLightScene(DeviceProfilesActivity.this, sceneKey);
		if(rememberedScene.equals(LightScene.MOVIE)){
			movieModeView.performClick();
		}else  if(rememberedScene.equals(LightScene.READING)){
			readingView.performClick();
		}else  if(rememberedScene.equals(LightScene.DINING)){
			diningView.performClick();
		}else  if(rememberedScene.equals(LightScene.RELAXED)){
			relaxedView.performClick();
		}else  if(rememberedScene.equals(LightScene.DYNAMIC)){
			dynamicView.performClick();
		}else  if(rememberedScene.equals(LightScene.FLASH)){
			flashView.performClick();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate before the framework tears down the activity.
		Cache.activityList.remove(this);
		super.onDestroy();
	}
}
