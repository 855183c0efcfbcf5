/*
 * Application base class that starts and binds BluetoothLeService and publishes the bound instance
 * in the public mBLeService field. bindBleService starts the service when ActivityManager does not
 * list it as running, then binds it unless already bound, and records the result in
 * isBindBleService. Once connected, the ServiceConnection takes the service from its LocalBinder,
 * gives it the subclass's connect-state Handler and initializes it with DefaultValue.CURR_CUSTOM.
 * The intent and connection are built lazily and reused, so bind and unbind receive the same pair.
 */
package com.smart.light.core.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.services.BluetoothLeService;

public abstract class CommonApplication extends Application {
    private static final String TAG = CommonApplication.class.getSimpleName();

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    public BluetoothLeService mBLeService;
    /**
     * Set from bindService's return value and cleared by unBindBleService, or by bindBleService
     * when the service is found not running; it stops a second bind.
     */
    public boolean isBindBleService = false;

    private Intent serviceIntent;
    private ServiceConnection serviceConnection;

    private Intent getBleServiceIntent() {
        if (serviceIntent == null) serviceIntent = new Intent(this, BluetoothLeService.class);
        return serviceIntent;
    }

    private ServiceConnection getServiceConnection() {
        // Cached so that unbindService gets the same object bindService used;
        // onServiceDisconnected clears the cache, so the next bind builds a new one.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    mBLeService = ((BluetoothLeService.LocalBinder) service).getService();
                    Log.d(TAG, "onServiceConnected mService= " + mBLeService);
                    mBLeService.setActivityHandler(getConnectStateHandler());
                    // A failed initialize is only logged; mBLeService stays assigned and the
                    // binding stays in place.
                    if (!mBLeService.initialize(DefaultValue.CURR_CUSTOM)) {
                        Log.e(TAG, "Unable to initialize Bluetooth");
                    }
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    Log.v(TAG, "onServiceDisconnected");
                    mBLeService.disconnectAll();
                    mBLeService = null;
                    serviceConnection = null;
                }
            };
        }
        return serviceConnection;
    }

    protected void startBleService() {
        Log.v(TAG, "startBleService");
        this.startService(getBleServiceIntent());
    }

    public void bindBleService() {
        // When the service is not running, any earlier bind is treated as gone, so the flag is
        // reset and the service is started explicitly before binding.
        if (!isBleServiceRunning()) {
            isBindBleService = false;
            startBleService();
        }

        if (!isBindBleService) {
            // bindService returns false on failure, which leaves the flag false so the next call
            // tries again.
            isBindBleService = bindService(getBleServiceIntent(), getServiceConnection(), BIND_AUTO_CREATE);
            Log.v(TAG, "bindService");
        }
    }

    protected boolean isBleServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the fully qualified class name exactly.
            if (service.service.getClassName().compareTo(BluetoothLeService.class.getName()) == 0) {
                return true;
            }
        }
        return false;
    }

    public abstract Handler getConnectStateHandler();

    public void unBindBleService() {
        // The flag is cleared even when the connection was dropped by onServiceDisconnected, and
        // in that case no unbind call is made.
        if (isBindBleService) {
            if (serviceConnection != null) {
                Log.v(TAG, "unBindBleService");
                this.unbindService(serviceConnection);
            }
            isBindBleService = false;
        }
    }
}
