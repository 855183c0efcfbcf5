/*
 * Lets the user name a new group and save it with the lights collected in
 * LightingActivity.addGroupLightList, which LightingActivity empties before opening this screen.
 * The list view shows the devices from Equipment.deviceAdapter through LightingDetailsAdapter. The
 * top-right button passes the typed name to addGroupHandler. Only when that returns true does it
 * go back to LightingActivity and finish; the left area goes back without saving and keeps this
 * screen on the back stack.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.adapter.LightingDetailsAdapter;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;

import java.util.List;

/**
 * 组信息中的添加分组
 */
public class LightingDetailsActivity extends Activity {

	private static final String TAG = LightingDetailsActivity.class
			.getSimpleName();
	private Context context;

	private RelativeLayout leftLayout;
	private EditText groupNameInput;
	private Button topRightButton;

	private ListView listView;
	private LightingDetailsAdapter adapter;

	private Intent intent;
	
	/**
	 * Creates a group from addGroupLightList. It returns false after a toast when no light is
	 * selected or the name is empty. The name is not trimmed here. On success it adds the group
	 * row and then one light row per selected object.
	 */
	public static boolean addGroupHandler(Context ctx,String groupName){
		boolean isJump = false;
		List<LightObject> lightObjectList = LightingActivity.addGroupLightList;
		// The light check comes first, so with no lights and no name only the no-light toast
		// shows. Duration 1 is Toast.LENGTH_LONG.
		if (lightObjectList.size() == 0) {
			Toast.makeText(ctx, R.string.group_add_error_not_light, 1).show();
		} else if (groupName.equals("")) {
			Toast.makeText(ctx, R.string.group_add_error_not_name, 1).show();
		} else {
			// The group row is added before its light rows. Each light row stores the device name,
			// the group name and lightObject.toString().
			SQLiteDataController.addGroup(groupName);
			for (int i = 0; i < lightObjectList.size(); i++) {
				LightObject lightObject = lightObjectList.get(i);
				Log.v(TAG, "add device address:" + lightObject.toString());
				SQLiteDataController.addLight(lightObject.bluetoothDevice.getName(), groupName, lightObject.toString());
			}
			isJump = true;
		}
		return isJump;
	}
	/**
	 * Removes every collected light whose Bluetooth device name equals name, so duplicate entries
	 * all go.
	 */
	public void getAddLightName(String name){
		for (int i = 0; i < LightingActivity.addGroupLightList.size(); i++) {
			if(LightingActivity.addGroupLightList.get(i).bluetoothDevice.getName().equals(name)){
				LightingActivity.addGroupLightList.remove(i);
				// 删除后下一项移到当前位置，需重新检查
				i--;
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lighting_details_activity);
		context = this;
		Cache.activityList.add(this);
		
		groupNameInput = (EditText) findViewById(R.id.lighting_addzu_ll_et);
		// 加载左边LL
		leftLayout = (RelativeLayout) findViewById(R.id.lighting_details_one_left_rl);
		topRightButton = (Button) findViewById(R.id.lighting_details_top_right_btn);
		
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent();
				intent.setClass(context, LightingActivity.class);
				startActivity(intent);
			}
		});
		topRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String groupName = groupNameInput.getText().toString();
				System.out.println(" 点击分组的时候得到  groupName ---> " +groupName);
				// On false the user stays on this screen and the typed name is kept.
				if(addGroupHandler(context,groupName)){
					intent = new Intent();
					intent.setClass(context, LightingActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		// Equipment.deviceAdapter must already exist when this screen opens.
		adapter = new LightingDetailsAdapter(context,Equipment.deviceAdapter.getDevices());
		listView = (ListView) findViewById(R.id.lighting_bottom_listview);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		Cache.activityList.remove(this);
		super.onDestroy();
	}
}
