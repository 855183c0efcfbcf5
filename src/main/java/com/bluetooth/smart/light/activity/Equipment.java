/*
 * Lists nearby smart lights known to the app-wide BLE service and lets the user scan, connect,
 * disconnect or open a light's settings. onResume registers a Bluetooth state receiver. Once
 * SmartLightApplication's mBLeService exists (polled every 200 ms until bound), it makes this
 * activity the service listener and fills the static deviceAdapter from the service's scan list.
 * The service then reports back through the LightServiceInterface methods, which redraw one light
 * or reload the whole list. onPause detaches the listener, cancels pending polls and unregisters
 * the receiver, so callbacks reach the screen only while it is in the foreground.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.adapter.EquipmentAdapter;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.widget.CWDDialog;
import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;

public class Equipment extends Activity implements LightServiceInterface {

	private static final String logTag = Equipment.class.getSimpleName();
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult matches it to finish the
	 * screen when the user declines.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	private TextView emptyTextView;
	private ListView deviceListView;
	private Button topBackButton, topButton;
	private Button bottomLeftButton, bottomCenterButton, bottomRightButton;

	private LinearLayout bottomLayout;
	private Context activityContext;

	private Intent launchIntent;
	/**
	 * Time in ms when the last exit toast was shown; starting at 0 makes the first back press
	 * always show the toast.
	 */
	private long lastBackPressTime = 0;
	
	/**
	 * Static, so every instance shares one adapter; initBleService replaces it on each onCreate.
	 */
	public static EquipmentAdapter deviceAdapter;
	private Handler handler = new Handler();
	/**
	 * Set to the tapped connected light just before DeviceMainSettingActivity is started.
	 */
	public static LightObject selectLightObject;
	/**
	 * Set when the placeholder test light is added; the next item click clears it and opens
	 * settings without a device.
	 */
	public static boolean isTest = false;
	public static boolean isGroup = false;
	private AsbisPageItem asbisPageItem;
	private CWDPageItem cwdPageItem;
	
	/**
	 * 
	 * <br>
	 * 类描述: deal device
	 */
	private void updateDevice(LightObject lightObject) {
		// Callbacks may pass null, in which case only a log line is written and the list is left
		// unchanged.
		if (lightObject != null) {
			deviceAdapter.setDevice(lightObject);
			deviceAdapter.notifyDataSetChanged();
		} else {
			Util.showLog(logTag, "lightConnect lightObject is null");
		}
	}

	/**
	 * Reschedules itself on the main-thread handler every 200 ms until the service field is set,
	 * then runs initDeviceList once. onPause removes pending runnables, so polling stops when the
	 * screen leaves and onResume starts it again.
	 */
	private void waitForServiceThenInit() {
		if (SmartLightApplication.getInstance().mBLeService != null) {
			initDeviceList();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					waitForServiceThenInit();
				}
			}, 200);
		}
	}

	/**
	 * Asks for the password of a light whose authorization was refused. On OK, a trimmed length
	 * other than 4 only shows a toast. Otherwise the password is stored under the light's toString
	 * key, and only if storing succeeds does a connected light re-check its password and get
	 * redrawn, while an unconnected one is flagged connected and a connect is started.
	 */
	private void showPasswordDialog(final LightObject lightObject) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.password_import, null);
		final EditText currPassword = (EditText) layout.findViewById(R.id.currPassword);
		currPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Caps input at 4 characters by keeping the first four, e.g. typing 12345 leaves
				// 1234 with the cursor at the end.
				if (s.length() > 4) {
					// setText fires this watcher again, but the text then has 4 characters, so the
					// check fails and there is no loop.
					currPassword.setText(s.subSequence(0, 4));
					currPassword.setSelection(4);
				}
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.password_entertitle).setView(layout).setCancelable(false)
				.setPositiveButton(R.string.password_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = currPassword.getText().toString();
						if (password.trim().length() != 4) {
							Toast.makeText(Equipment.this, R.string.password_import_msg, Toast.LENGTH_SHORT).show();
						} else {
							if (Cache.setLightPassword(Equipment.this.activityContext, lightObject.toString(), password)) {
								if (lightObject.isConnectDevice) {
									SmartLightApplication.getInstance().mBLeService.getOperateInterface(lightObject.toString()).checkDevicePassword();
									lightReadyServices(lightObject);
								} else {
									lightObject.isConnectDevice = true;
									SmartLightApplication.getInstance().mBLeService.connect(lightObject.toString());
								}
							}
						}
					}
				}).setNegativeButton(R.string.password_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Needs mBLeService to be non-null. If Bluetooth is off it asks to enable it, and cancelling
	 * that closes this screen in onActivityResult. With DialogActivity.showTestLight set and an
	 * empty list, one placeholder test light is added instead of scan results, and the flag is
	 * cleared so this happens once.
	 */
	private void initDeviceList() {
		// Registered before anything else so service callbacks from this point on reach this
		// screen.
		SmartLightApplication.getInstance().setLightServiceListener(this);
		// The enable prompt does not block; the list is still filled below while the user answers.
		if (!SmartLightApplication.getInstance().mBLeService.isBluetoothAdapterEnabled()) {
			Log.i(logTag, "onResume - BT not enabled yet");
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		if (deviceAdapter != null) {
			// The adapter is static, so its context is pointed at the current activity on each
			// resume.
			deviceAdapter.setContext(activityContext);
			
			if(DialogActivity.showTestLight){				
				if(deviceAdapter.getCount()==0)
				{
					LightObject lightObject = new LightObject();
					lightObject.setDeviceName(getString(R.string.testlight));
					Equipment.isTest =true;
					deviceAdapter.addDevice(lightObject);
					DialogActivity.showTestLight = false;
					deviceAdapter.notifyDataSetChanged();
				}
			}else
			{
				refreshDeviceList();
			}
		}
	}

	/**
	 * Replaces the adapter contents with the service's scan list and returns that list, whose size
	 * changeDevices and scanDeviceEnd use. In Asbis builds the bottom button bar is visible only
	 * while the list is non-empty.
	 */
	private ArrayList<LightObject> refreshDeviceList() {
		ArrayList<LightObject> list = SmartLightApplication.getInstance().mBLeService.getScanLeDevices(true);
		deviceAdapter.clear();
		deviceAdapter.setDevices(list);
		deviceAdapter.notifyDataSetChanged();

		if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
			bottomLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		}
		return list;
	}

	/**
	 * Starts a connect thread, keyed by address, for each listed light not flagged as connected;
	 * flagged lights are skipped.
	 */
	private void connectAllDevices() {
		for (int i = 0; i < deviceAdapter.getCount(); i++) {
			LightObject lightObject = deviceAdapter.getDevice(i);
			if (!lightObject.isConnectDevice) {
				SmartLightApplication.getInstance().mBLeService.startConnectThread(lightObject.getAddress());
			}
		}
	}

	/**
	 * Two-press exit. A press more than 2000 ms after the last toast shows the exit toast and
	 * resets the timer; a press within 2000 ms finishes every activity in Cache.activityList,
	 * skipping nulls, and then this one. E.g. presses at 10000 and 11500 ms exit, while presses at
	 * 10000 and 12500 ms only show the toast twice.
	 */
	private void handleBackPress() {
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(activityContext, getString(R.string.exit), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			for (int i = 0; i < Cache.activityList.size(); i++) {
				if (Cache.activityList.get(i) != null)
					Cache.activityList.get(i).finish();
			}
			finish();
		}
	}

	/**
	 * Creates the adapter before binding so onCreate can hand it to the list view right after.
	 */
	private void initBleService() {
		deviceAdapter = new EquipmentAdapter(this);
		// 绑定BLE的service
		SmartLightApplication.getInstance().bindBleService();
	}

	/**
	 * 
	 * 功能描述：　触发蓝牙扫描
	 */
	private void startScan() {
		if (deviceAdapter == null) {
			deviceAdapter = new EquipmentAdapter(activityContext);
		}

		// changeDevices reloads the list from the service; when it is empty, the empty view
		// switches to the scanning text.
		int total = changeDevices();
		if (total > 0) {
		} else {
			emptyTextView.setText(R.string.light_scan);
			deviceAdapter.notifyDataSetChanged();
		}
		// Short-circuits when the service is not bound, so result is false and the error toast is
		// shown instead of calling scanLeDevice.
		final boolean result = SmartLightApplication.getInstance().mBLeService != null
				&& SmartLightApplication.getInstance().mBLeService.scanLeDevice();
		Toast.makeText(activityContext, getString(result ? R.string.light_scan : R.string.light_scan_error), 1000).show();
	}

	// 监听BLE的一些状态广播，用来接收BLE的各种工作状态
	private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				Log.d(logTag, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
			}
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.d(logTag, "BluetoothAdapter.ACTION_STATE_CHANGEDstate is" + state);
			}
		}
	};
	@Override
	public void lightConnect(LightObject lightObject) {
		updateDevice(lightObject);
	}

	/**
	 * For a light flagged as connected, restores its state and, unless isUpdatePassword is true
	 * for its address, shows a dialog naming the light. The row is redrawn in every case,
	 * including null.
	 */
	@Override
	public void lightDisconnect(LightObject lightObject) {
		if (lightObject != null) {
			if (lightObject.isConnectDevice) {
				lightObject.restoreState();
				if (!SmartLightApplication.getInstance().isUpdatePassword(lightObject.getAddress())) {
					String msg = String.format(getString(R.string.disconnect_device), lightObject.getDeviceName());
					AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
					builder.setTitle(R.string.prompt);
					builder.setMessage(msg);
					builder.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.show();
				}
			}
		} else {
			Util.showLog(logTag, "lightDisconnect is null");
		}
		updateDevice(lightObject);
	}

	@Override
	public void lightReadyServices(LightObject lightObject) {
		updateDevice(lightObject);
	}
	@Override
	public void getContentComplete(LightObject lightObject) {
		updateDevice(lightObject);
	}

	@Override
	public void discoverDevice(String address) {
		refreshDeviceList();
	}

	@Override
	public void authorizeRefuse(LightObject lightObject) {
		updateDevice(lightObject);
	}

	@Override
	public int changeDevices() {
		return refreshDeviceList().size();
	}

	@Override
	public void scanDeviceEnd() {
		emptyTextView.setText(R.string.light_list_nothing);

		int total = refreshDeviceList().size();
		if (total == 0) {
			// cwdPageItem is only created in CWD builds, so it is dereferenced only behind the CWD
			// check.
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD && !cwdPageItem.cwdDialog.isShowing()) {
				cwdPageItem.cwdDialog.setMsg(R.string.light_list_nothing);
				cwdPageItem.cwdDialog.show();
			}
		} else {
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				connectAllDevices();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				handleBackPress();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Declining to turn on Bluetooth closes the screen, since the list cannot work without it.
		if ((requestCode == REQUEST_ENABLE_BT) && (resultCode == Activity.RESULT_CANCELED)) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.equipment_activity);  //发布一个界面。
		
		activityContext = this;
		initBleService();  //准备启动一个服务
		Log.i("Oncreate", "*****************************************");

		emptyTextView = (TextView) findViewById(R.id.equipment_center_rl_emptytext);
		emptyTextView.setText(R.string.light_list_nothing);

		deviceListView = (ListView) findViewById(R.id.equipment_center_rl_listview);
		deviceListView.setEmptyView(emptyTextView);// 添加listview如果为空的显示
		deviceListView.setAdapter(deviceAdapter);

		/** 取得界面中的控件 **/
		// 头部view
		topBackButton = (Button) findViewById(R.id.equipment_top_brack_btn);
		topButton  = (Button) findViewById(R.id.equipment_top_btn);
		bottomLayout = (LinearLayout) findViewById(R.id.equipment_bottom_ll);
		// 底部的三个按钮
		bottomLeftButton = (Button) findViewById(R.id.equipment_bottom_ll_left_btn);
		bottomCenterButton = (Button) findViewById(R.id.equipment_bottom_ll_center_btn);
		bottomRightButton = (Button) findViewById(R.id.equipment_bottom_ll_right_btn);

		myOnclick myclick = new myOnclick();
		topBackButton.setOnClickListener(myclick);
		topButton.setOnClickListener(myclick);
		bottomLeftButton.setOnClickListener(myclick);
		bottomCenterButton.setOnClickListener(myclick);
		bottomRightButton.setOnClickListener(myclick);
		Cache.activityList.add(this);
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			cwdPageItem = new CWDPageItem();
		} else if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
			asbisPageItem = new AsbisPageItem();
			// In Asbis builds the Asbis layout replaces the text view as the list's empty view.
			deviceListView.setEmptyView(asbisPageItem.asbisLayout);
		}

		// With isTest set, the click clears it and opens settings with no light. A refused light
		// asks for its password. An unconnected one clicks its row's left button through the row
		// tag, and rows without a tag do nothing. A connected one is stored in selectLightObject
		// with isGroup false and passed as the "item" extra.
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				{				
					if (isTest) {
						 isTest = false; 
						 final Intent intent = new Intent(Equipment.this, DeviceMainSettingActivity.class);
			             startActivity(intent);
					} else if (deviceAdapter.getDevice(position) != null) {
						LightObject lightObject = deviceAdapter.getDevice(position);
						if ( lightObject.authorizeState ==AuthorizeState.REFUSE) {									
							showPasswordDialog(lightObject);
						}
					else if (!lightObject.isConnectDevice) { // 如果沒有连接。连接。
							if (view.getTag() != null) {
								((EquipmentAdapter.PageItem) view.getTag()).leftBtn.performClick();
							}
						} else {//如果连接了。进入到下个页面
							final Intent intent = new Intent(Equipment.this, DeviceMainSettingActivity.class);
							isGroup = false;
							selectLightObject = lightObject;
							intent.putExtra("item", lightObject);
							startActivity(intent);
						}
					}
					
				}
			}
		});
	}

	@Override
	protected void onDestroy() {// 释放activity

		Log.d(logTag, "onDestroy()");
		// Undoes the bind and the activityList entry made in onCreate.
		SmartLightApplication.getInstance().unBindBleService();
		Cache.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(logTag, "onPause");
		// Clearing the listener and the handler stops service callbacks and the 200 ms service
		// poll while the screen is hidden.
		SmartLightApplication.getInstance().setLightServiceListener(null);
		handler.removeCallbacksAndMessages(null);
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so the failure is caught and logged.
		try {
			unregisterReceiver(bluetoothStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		Log.i(logTag, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume(); 
		Log.d(logTag, "onResume");
		// 注册蓝牙状态广播接收
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(bluetoothStateReceiver, intentFilter);

		// When the service is missing, isBindBleService is set to false before bindBleService is
		// called again, then polling waits for the service.
		if (SmartLightApplication.getInstance().mBLeService == null) {
			SmartLightApplication.getInstance().isBindBleService = false;
			SmartLightApplication.getInstance().bindBleService();
			
			waitForServiceThenInit();  
			
		} else {
			initDeviceList();
		}
	}

	@Override
	protected void onStart() {
		Log.i(logTag, "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(logTag, "onStop()");
		super.onStop();
	}

	class myOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {  //處理按键
			switch (v.getId()) {
			case R.id.equipment_top_brack_btn:
				// Opens LightingActivity only when the service is bound and reports at least one
				// connected device; otherwise a prompt is shown.
				if (SmartLightApplication.getInstance().mBLeService == null 
						|| SmartLightApplication.getInstance().mBLeService.getConnectDevices().size() <= 0) {
					AlertDialog.Builder builder=new AlertDialog.Builder(activityContext);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.group_start_msg);
					builder.setPositiveButton(R.string.queren, null);
					builder.show();
				} else {
					launchIntent = new Intent();
					launchIntent.setClass(activityContext, LightingActivity.class);
					startActivity(launchIntent);
				}
				break;
			case R.id.equipment_top_btn://這是一個信息按鈕
				launchIntent = new Intent();
				// Asbis builds open ViewFipperActivity as the info page; every other build opens
				// the about screen.
				if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
					launchIntent.setClass(activityContext, ViewFipperActivity.class);
				} else {
					launchIntent.setClass(activityContext, LightingAboutActivity.class);
				}
				startActivity(launchIntent);
				break;
			case R.id.equipment_bottom_ll_left_btn:
				Toast.makeText(activityContext, getString(R.string.Connection), 1000).show();
				connectAllDevices();
				break;
			case R.id.equipment_bottom_ll_center_btn:
				startScan();
				break;
			// Restores every listed light's state and clears its cached disconnect and
			// password-error entries by its toString key, then asks the service to disconnect all,
			// if it is bound.
			case R.id.equipment_bottom_ll_right_btn:
				Toast.makeText(activityContext, getString(R.string.disconnect), 1000).show();
				for (int i = 0; i < deviceAdapter.getCount(); i++) {
					LightObject lightObject = deviceAdapter.getDevice(i);
					lightObject.restoreState();
					Cache.addDeviceDisconnectState(activityContext, lightObject.toString(), false);// 修改设备状态
					Cache.delDeviceDisconnectTake(activityContext, lightObject.toString());
					Cache.setLightPasswordErrorTake(activityContext, lightObject.toString(), false);
				}
				if (SmartLightApplication.getInstance().mBLeService != null)
					SmartLightApplication.getInstance().mBLeService.disconnectAll();
				break;
			}
		}
	}

	/**
	 * Holds the dialog that scanDeviceEnd shows in CWD builds when a scan finds nothing.
	 */
	class CWDPageItem{
		CWDDialog cwdDialog = new CWDDialog(Equipment.this);
		
		public CWDPageItem() {		
		};
	}
	
	/**
	 * Holds the Asbis empty-list layout and a button that starts a scan.
	 */
	class AsbisPageItem{
		LinearLayout asbisLayout;
		Button asbisButton;

		public AsbisPageItem() {
			asbisButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startScan();
				}
			});
		}
	}
}
