/*
 * Acts as the application object: onCreate records a static instance and sets the global customer
 * type and debug flag in DefaultValue. Its connect-state Handler turns each message's what into a
 * ConnectState and forwards it to the registered LightServiceInterface, taking a LightObject from
 * the "VALUE" extra. It also runs a password clear or update. startClearPassword or
 * startUpdatePassword records the target address and shows a progress dialog. A DISCONNECT for
 * that address starts a scan, SERVICES_READY for it sends the command and a password check, and
 * content completion, refusal or a service error then closes the dialog. It can also return a
 * buffer directory on external storage.
 */
package com.bluetooth.smart.light.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.smart.light.core.common.CommonApplication;
import com.smart.light.core.interfaces.LightServiceInterface;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.ConnectState;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.utils.Util;

import java.io.File;

public class SmartLightApplication extends CommonApplication {
	private static final String TAG = SmartLightApplication.class
			.getSimpleName();
	/**
	 * Set only in onCreate, so getInstance returns null before the application has been created.
	 */
	private static SmartLightApplication instance = null;

	private boolean active = true;

	private LightServiceInterface serviceListener;

	@Override
	public void onCreate() {
		super.onCreate();
		getServiceConnection();
	}

	public static SmartLightApplication getInstance() {
		return instance;
	}

	/**
	 * Only stores the static instance and the global defaults; no connection is opened here.
	 */
	private void getServiceConnection() {
		instance = this;
		
		DefaultValue.CURR_CUSTOM = CustomType.ZX;
		DefaultValue.DEBUG = false;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private String user;

	public String getUserName() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	private boolean sdcardWritable = true;

	public boolean isSDcardWritable() {
		return sdcardWritable;
	}

	public void setSDcardWritable(boolean sdcardWritable) {
		this.sdcardWritable = sdcardWritable;
	}

	public void setLightServiceListener(LightServiceInterface listener) {
		serviceListener = listener;
	}

	@Override
	public Handler getConnectStateHandler() {
		// Each call builds a new Handler bound to the Looper of the calling thread.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// With no listener registered, messages get default handling and the password
				// steps below do not advance.
				if (serviceListener == null) {
					super.handleMessage(msg);
					return;
				}

				// msg.what must be a ConnectState ordinal; any value outside 0 to values().length
				// - 1 throws ArrayIndexOutOfBoundsException.
				ConnectState state = ConnectState.values()[msg.what];
				Util.showLog(TAG, "state:" + state);

				Bundle extras = msg.getData();

				LightObject lightObject = null;
				switch (state) {
				case SCAN_DERVICE_END:
					serviceListener.scanDeviceEnd();
					break;
				case CHANGE_DERVICES:
					serviceListener.changeDevices();
					break;
				case DISCOVER_DERVICE:
					String address = extras.getString("ADDRESS");
					serviceListener.discoverDevice(address);
					break;
				case CONNECTED:
					// A failed cast is printed and leaves lightObject null, and the listener is
					// still called with null.
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					serviceListener.lightConnect(lightObject);
					break;
				case SERVICES_READY:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					serviceListener.lightReadyServices(lightObject);
					
					// Only the device named in a start call advances the flow. Clearing
					// pendingAddress makes later service-ready events for it skip this block.
					if(pendingAddress != null && lightObject != null && pendingAddress.equals(lightObject.getAddress())) {
						pendingAddress = null;
						if(progressDialog != null && progressDialog.isShowing()) {
							// Marks that a command has gone out, so the next content completion,
							// refusal or service error closes the dialog through
							// dismissPasswordDialog.
							passwordPending = true;
							if(clearingPassword) {
								progressDialog.setMessage(getString(R.string.password_clear_step_3));
								// For a clear, newPassword becomes null, so the cache below stores
								// null for this address.
								newPassword = null;
								mBLeService.getOperateInterface(lightObject.getAddress()).cleanPassword();
							}
							else if(updatingPassword && newPassword != null) {
								progressDialog.setMessage(getString(R.string.password_update_step_3));
								mBLeService.getOperateInterface(lightObject.getAddress()).updatePassword(newPassword);
							}
							
							// Caches the new password after an update, or null after a clear,
							// before the device is asked to check its password.
							Cache.setLightPassword(getApplicationContext(), lightObject.getAddress(), newPassword);
							mBLeService.getOperateInterface(lightObject.getAddress()).checkDevicePassword();
						}
					}
					
					break;
				case DISCONNECT:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if (lightObject != null) {
						Toast.makeText(
								SmartLightApplication.this.getApplicationContext(),
								String.format(
										getString(R.string.disconnect_device),
										lightObject.getDeviceName()),
								Toast.LENGTH_SHORT).show();
					}
					
					serviceListener.lightDisconnect(lightObject);

					
					// The target dropped while the dialog is showing, so a scan is started; the
					// flow then goes on when SERVICES_READY arrives for that address.
					if(pendingAddress != null && lightObject != null && pendingAddress.equals(lightObject.getAddress())) {
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.setMessage(getString(R.string.password_clear_step_2));
							mBLeService.scanLeDevice();
						}
					}
					break;
				case CHANGE_CONTENT:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					serviceListener.getContentComplete(lightObject);
					break;
					
				case GET_CONTENT_COMPLETE:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					serviceListener.getContentComplete(lightObject);
					dismissPasswordDialog();
					break;
					
				case STATE_AUTHORIZE_REFUSE:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					serviceListener.authorizeRefuse(lightObject);
					dismissPasswordDialog();
					break;
					
				case ERROR_GET_CHARACTERISTIC:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					serviceListener.lightConnect(lightObject);
					dismissPasswordDialog();
					break;
					
				case ERROR_GET_SERVICES:
					if (extras.get("VALUE") != null) {
						try {
							lightObject = (LightObject) extras.get("VALUE");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					serviceListener.lightConnect(lightObject);
					dismissPasswordDialog();
					break;
					
				// Adapter and MAC address errors both just ask the listener to refresh its
				// devices.
				case ERROR_BLUETOOTH_ADAPTER:
					serviceListener.changeDevices();
					break;
					
				case ERROR_MAC_ADDRESS:
					serviceListener.changeDevices();
					break;
					
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	/*
	 * 	State of a running password clear or update
	 */
	private boolean clearingPassword;
	private boolean updatingPassword;
	private boolean passwordPending;
	/**
	 * pendingAddress is the device being changed and is set to null once its services are ready or
	 * the dialog is cancelled; newPassword holds the value to send during an update.
	 */
	private String pendingAddress = null, newPassword = null;
	/**
	 * Created by the start methods and set to null in dismissPasswordDialog.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * True from a start call until SERVICES_READY for that address or a cancel.
	 */
	public boolean isUpdatePassword(String address) {
		return pendingAddress != null && pendingAddress.equals(address);
	}
	
	private void dismissPasswordDialog() {
		// Does nothing until SERVICES_READY has sent a command, so events before that point leave
		// the dialog open.
		if(passwordPending) {
			passwordPending = false;
			
			if(clearingPassword) {
				Toast.makeText(getApplicationContext(), getString(R.string.password_clear_success), Toast.LENGTH_SHORT).show();
			}
			else if(updatingPassword) {
				Toast.makeText(getApplicationContext(), getString(R.string.password_success), Toast.LENGTH_SHORT).show();
			}
			// Dismissing runs the OnDismissListener, which clears the clearingPassword or
			// updatingPassword flag.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * The context must be able to host a dialog. The dialog is indeterminate and cancelable;
	 * cancelling drops pendingAddress so device events no longer advance the flow, and dismissing
	 * ends the clear mode.
	 */
	public void startClearPassword(Context context, String address, String name) {
		clearingPassword = true;
		pendingAddress = address;
		progressDialog = ProgressDialog.show(context, "", String.format(getString(R.string.password_clear_step_1), name), true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Util.showLog(TAG, "mProgressDialog onCancel");
				pendingAddress = null;
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Util.showLog(TAG, "mProgressDialog onDismiss");
				clearingPassword = false;
			}
		});
	}

	/**
	 * Works like startClearPassword, but also keeps the password in newPassword until
	 * SERVICES_READY sends it; a cancel drops both the address and the password.
	 */
	public void startUpdatePassword(Context context, String address, String password, String name) {
		updatingPassword = true;
		pendingAddress = address;
		newPassword = password;
		progressDialog = ProgressDialog.show(context, "", String.format(getString(R.string.password_clear_step_1), name), true, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Util.showLog(TAG, "mProgressDialog onCancel");
				pendingAddress = null;
				newPassword = null;
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Util.showLog(TAG, "mProgressDialog onDismiss");
				updatingPassword = false;
			}
		});
	}
	
	// Buffer directory on external storage, or null if it cannot be created
	public String getBufferDir() {
		// The path is the external storage root, then the app name, then Buffer/files/ with a
		// trailing slash.
		String buffer = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
		        getString(R.string.app_name) + "/Buffer/files/";
		File file = new File(buffer);
		boolean exists = (file.exists());
		if (!exists) {
		    // mkdirs also creates missing parent folders; if it fails and the folder still does
		    // not exist, null is returned.
		    if (file.mkdirs()) {
		        exists = true;
		    }
		}
		if (!exists) {
		    return null;
		}
		return buffer;
	}
	
}
