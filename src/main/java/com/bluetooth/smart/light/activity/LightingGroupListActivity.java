/*
 * Edits an existing group: it loads the group's lights, lists every scanned light with the group's
 * members marked, and saves renames and membership changes through SQLiteDataController. onCreate
 * reads the groupName extra, runs getLightData to fill the static groupLights, and copies those
 * objects into LightingActivity.addGroupLightList. saveGroupHandler walks that list when the
 * top-right button is pressed. The delete button removes the group and its light rows after a
 * confirmation dialog. Both save and delete return to LightingActivity and finish this screen.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.adapter.LightingGroupListAdapter;
import com.bluetooth.smart.light.bean.Light;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 组信息中包含的灯光列表
 */
public class LightingGroupListActivity extends Activity {

	private static final String TAG = LightingGroupListActivity.class
			.getSimpleName();
	private Context context;

	private RelativeLayout leftLayout;
	private EditText groupNameInput;
	private Button topRightButton;
	private Button deleteButton;

	private ListView listView;
	private LightingGroupListAdapter adapter;

	private Intent intent;
	/**
	 * Scanned lights, with isSelect marking membership in the edited group. onCreate adds the same
	 * objects to LightingActivity.addGroupLightList, so an isSelect change made through either
	 * list is visible in the other.
	 */
	public static List<LightObject> groupLights = new ArrayList<>();
	/**
	 * Name the screen was opened with. saveGroupHandler treats it as the old name and compares the
	 * trimmed input against it.
	 */
	private String groupName;

	/**
	 * 加载扫描到的灯光列表，并标记属于该组的灯
	 * @param groupName 组名
	 */
	public static void getLightData(String groupName) {
		List<Light> lightList = SQLiteDataController.selectLightList(groupName);
		ArrayList<LightObject> scanLightList = SmartLightApplication.getInstance().mBLeService.getScanLeDevices(true);
		// When the group has no stored lights the loop is skipped, and scanned objects keep
		// whatever isSelect they already had.
		if (lightList != null) {
			for (int i = 0; i < scanLightList.size(); i++) {
				LightObject lightObject = scanLightList.get(i);
				Log.v(TAG, "scan item:" + lightObject.getAddress()+",group size:"+lightList.size());

				// Each scanned light is reset and then marked again only when its address matches
				// a stored light's getBluetooth value. The break stops at the first match.
				lightObject.isSelect = false;
				for (int j = 0; j < lightList.size(); j++) {
					Log.v(TAG, "group item:" + lightList.get(j).getBluetooth());
					if(lightObject.getAddress().equals(lightList.get(j).getBluetooth())){
						Log.v(TAG, "hit item:" + lightObject.getAddress());
						lightObject.isSelect = true;
						break;
					}
				}
			}
		}
		// groupLights becomes the scan list even when the group lookup returned null.
		groupLights = scanLightList;
	}
	/**
	 * Checks the same two preconditions as LightingDetailsActivity.addGroupHandler and then
	 * rewrites membership. Example: renaming G1 to G2 with light L1 selected and L2 not renames
	 * the group row, deletes every light row of G1, adds L1 under G2 and deletes (G2, L2). Without
	 * a rename nothing is deleted as a whole, and only the per-light add or delete runs. It
	 * returns true only on the write path.
	 */
	public static boolean saveGroupHandler(Context ctx,String oldGroupName,String groupName){
		boolean isJump = false;
		List<LightObject> lightObjectList = LightingActivity.addGroupLightList;
		if (lightObjectList.size() == 0) {
			Toast.makeText(ctx, R.string.group_add_error_not_light, 1).show();
		} else if (groupName.equals("")) {
			Toast.makeText(ctx, R.string.group_add_error_not_name, 1).show();
		} else {
			if (!groupName.equals(oldGroupName)) {
//						数据库接口
				SQLiteDataController.updateGroupName(oldGroupName, groupName);
					// Pauses the calling thread for 10 ms; that is the UI thread when the save
					// button calls this. An interrupt is only printed and the save continues.
					try {
						Thread.sleep(10);//MS
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				SQLiteDataController.deleteLight(oldGroupName);
			}
			for (int i = 0; i < lightObjectList.size(); i++) {
				LightObject lightObject = lightObjectList.get(i);
				Log.v(TAG, "add device address:" + lightObject.getAddress() + ",isSelect:"+lightObject.isSelect);
//							数据库接口
				if(lightObject.isSelect){
					SQLiteDataController.addLight(lightObject.getDeviceName(), groupName, lightObject.getAddress());
				}else{
					SQLiteDataController.deleteLight(groupName, lightObject.getAddress());
				}
					try {
						Thread.sleep(10);//MS
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
			}
			isJump = true;
		}
		return isJump;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 键盘弹出时平移窗口
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		setContentView(R.layout.lighting_group_list_activity);
		context = this;
		// The caller must supply the "groupName" extra. An empty name skips loading and leaves
		// groupLights as it was.
		groupName = getIntent().getStringExtra("groupName");
		Cache.activityList.add(this);
		topRightButton = (Button) findViewById(R.id.lighting_group_list_top_right_btn);
		groupNameInput = (EditText) findViewById(R.id.lighting_addzu_ll_et);
		if(!groupName.equals("")){
			getLightData(groupName);
			groupNameInput.setText(groupName);
		}

		// 加载左边LL
		leftLayout = (RelativeLayout) findViewById(R.id.lighting_group_list_one_rl);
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
				// The input is trimmed here, so a name of only spaces counts as empty.
				String groupNameResult = groupNameInput.getText().toString().trim();

				if(saveGroupHandler(context, groupName, groupNameResult)){
					intent = new Intent();
					intent.setClass(context, LightingActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		});
		deleteButton = (Button) findViewById(R.id.lighting_group_list_four_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads groupLights before asking. The confirm path uses only groupName.
				LightingGroupListActivity.getLightData(groupName);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.group_del_msg);
				builder.setTitle(R.string.prompt);
				builder.setPositiveButton(R.string.queren,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the group row and its light rows, then opens the grid
								// screen and finishes this one.
								SQLiteDataController.deleteGroup(groupName);
								SQLiteDataController.deleteLight(groupName);
								intent = new Intent();
								intent.setClass(context,
										LightingActivity.class);
								startActivity(intent);
								finish();
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		adapter = new LightingGroupListAdapter(context,groupLights);
		// saveGroupHandler walks addGroupLightList, so a save writes every object copied here,
		// adding or deleting each one by its isSelect.
		LightingActivity.addGroupLightList.addAll(groupLights);
		listView = (ListView) findViewById(R.id.lighting_group_list_bottom_listview);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		Cache.activityList.remove(this);
		super.onDestroy();
	}
}
