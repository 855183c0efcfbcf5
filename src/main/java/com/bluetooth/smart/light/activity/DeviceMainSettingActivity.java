/*
 * Hosts the light-control screens as tabs. Each tab starts a child activity through the
 * LocalActivityManager and puts that child's decor view into a single container layout. Before the
 * first child starts, it sets the static typeMode from the selected light or group, which
 * DeviceColorActivity reads. While resumed it acts as the application's light service listener and
 * shows a toast for connection errors.
 */
package com.bluetooth.smart.light.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.DeviceKind;

public class DeviceMainSettingActivity extends ActivityGroup implements View.OnClickListener, LightServiceInterface {
	/**
	 * Shared with the child screens; initTypeMode resets it on every onCreate.
	 */
	public static int typeMode = DeviceKind.COLOR;
	
	private LocalActivityManager localActivityManager  = null;
	private LinearLayout containerLayout = null;
	private Intent containerIntent = null;
	private Context context;
	
	private ImageView managementTab, colorTab, profilesTab, rhythmTab, settingTab;

	@Override
	public void onClick(View v){
		// Each tab disables its own icon and enables the others, so the open tab cannot be chosen
		// again until another one is. The management tab clears the container and closes this
		// screen.
		switch(v.getId()){
		case R.id.divict_setting_color_iv:
			setContainerView("color", DeviceColorActivity.class);
			colorTab.setEnabled(false);
			profilesTab.setEnabled(true);
			rhythmTab.setEnabled(true);
			settingTab.setEnabled(true);
			managementTab.setEnabled(true);
			break;
		case R.id.divict_setting_bottom_profiles_iv:
			setContainerView("Profiles", DeviceProfilesActivity.class);
			colorTab.setEnabled(true);
			profilesTab.setEnabled(false);
			rhythmTab.setEnabled(true);
			settingTab.setEnabled(true);
			managementTab.setEnabled(true);
			break;
		case R.id.divict_setting_bottom_rhythm_iv:
			setContainerView("Rhythm", DeviceRhythmActivity.class);
			colorTab.setEnabled(true);
			profilesTab.setEnabled(true);
			rhythmTab.setEnabled(false);
			settingTab.setEnabled(true);
			managementTab.setEnabled(true);
			break;
		case R.id.divict_setting_bottom_setting_iv:
			setContainerView("Setting", DeviceSettingActivity.class);
			colorTab.setEnabled(true);
			profilesTab.setEnabled(true);
			rhythmTab.setEnabled(true);
			settingTab.setEnabled(false);
			managementTab.setEnabled(true);
			break;
		case R.id.divict_setting_bottom_management_iv:
			containerLayout.removeAllViews();
			finish();
			break;	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉 title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.devict_main_setting_activity);
		
		context = this;
		
		containerLayout = (LinearLayout) this.findViewById(R.id.divict_setting_top_ll);
		// A LocalActivityManager is available because this class extends ActivityGroup.
		localActivityManager = getLocalActivityManager(); // 这里需要在 activity 中写入 ActivityGroup，继承 ActivityGroup
		
		// Runs before setContainerView, so the color screen sees the right mode.
		initTypeMode();
		
		colorTab = (ImageView) findViewById(R.id.divict_setting_color_iv);
		profilesTab = (ImageView) findViewById(R.id.divict_setting_bottom_profiles_iv);
		rhythmTab = (ImageView) findViewById(R.id.divict_setting_bottom_rhythm_iv);
		settingTab = (ImageView) findViewById(R.id.divict_setting_bottom_setting_iv);
		managementTab = (ImageView) findViewById(R.id.divict_setting_bottom_management_iv);
		
		colorTab.setOnClickListener(this);
		profilesTab.setOnClickListener(this);
		rhythmTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
		managementTab.setOnClickListener(this);
		
		Cache.activityList.add(this);

		// The color tab opens first and is shown disabled.
		setContainerView("color", DeviceColorActivity.class);
		colorTab.setEnabled(false);
	}
	
	/**
	 * 初始化typeMode
	 */
	private void initTypeMode(){
		// Stays COLOR when there is no device adapter or it is empty. Otherwise a group is WHITE
		// only if getGroupIsWhite returns true, and a single light uses its own bulbKind.
		typeMode = DeviceKind.COLOR;
		if(Equipment.deviceAdapter!=null && Equipment.deviceAdapter.getCount()>0){
			if (Equipment.isGroup) {
				typeMode = DeviceGroupUtils.getGroupIsWhite() ? DeviceKind.WHITE : DeviceKind.COLOR;
			} else {
				typeMode = Equipment.selectLightObject.bulbKind;
			}
		}
	}
	
	/**
	 * 显示连接错误信息
	 */
	private void showConnectError(LightObject lightObject){
		// Shows a message for each of the five listed states; any other state shows nothing.
		switch(lightObject.connectState){
		case DISCONNECT:
			Toast.makeText(this, String.format(getString(R.string.disconnect_device), lightObject.getDeviceName()), Toast.LENGTH_SHORT).show();
			break;
		case ERROR_GET_SERVICES:
			Toast.makeText(this, getString(R.string.error_get_services), Toast.LENGTH_SHORT).show();
			break;
		case ERROR_GET_CHARACTERISTIC:
			Toast.makeText(this, getString(R.string.error_get_characteristic), Toast.LENGTH_SHORT).show();
			break;
		case ERROR_BLUETOOTH_ADAPTER:
			Toast.makeText(this, getString(R.string.error_bluetooth_adapter), Toast.LENGTH_SHORT).show();
			break;
		case ERROR_MAC_ADDRESS:
			Toast.makeText(this, getString(R.string.error_connect_address), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Cache.activityList.remove(this);
		super.onDestroy();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered on each resume. Of the listener callbacks, only getContentComplete does
		// anything here.
		SmartLightApplication.getInstance().setLightServiceListener(this);
	}
	
	/**
	 * 进入相应的界面
	 */
	public void setContainerView(String id, Class<?> cls){
		// 把原来activity给移除
		containerLayout.removeAllViews();
		// Old views are removed first. If starting the child throws, the exception is ignored and
		// the container stays empty.
		containerIntent = new Intent(this, cls);
		// 这里需要加载该activity的第一个view
		try {
			Window window = localActivityManager.startActivity(id, containerIntent);
			View view = window.getDecorView();
			containerLayout.addView(view);
		} catch ( Exception e ){
		}
	}

	@Override
	public void getContentComplete(LightObject lightObject) {
		// A null light is ignored; otherwise its connect state decides the message.
		if(lightObject!=null){
			showConnectError(lightObject);
		}
	}

	@Override
	public int changeDevices() {
		// Returns 0, and the remaining listener callbacks below do nothing.
		return 0;
	}

	@Override
	public void discoverDevice(String address) {
	}

	@Override
	public void scanDeviceEnd() {
	}
	
	@Override
	public void lightReadyServices(LightObject lightObject) {
	}

	@Override
	public void authorizeRefuse(LightObject lightObject) {
	}

	@Override
	public void lightConnect(LightObject lightObject) {
	}

	@Override
	public void lightDisconnect(LightObject lightObject) {
	}
}
