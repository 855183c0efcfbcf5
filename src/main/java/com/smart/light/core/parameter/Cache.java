/*
 * Keeps per-light settings in one private SharedPreferences file. Each setting sits under a fixed
 * prefix joined to the light's address, so every light has its own entry, and a read returns a
 * default when nothing is stored. Writes commit synchronously before returning. Storing a null
 * string removes the key, so the next read gets the getter's default again. The two static
 * collections live only in memory and are shared across the process.
 */
package com.smart.light.core.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.smart.light.core.ThreadTask.SetLightTimerThread;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.symbol.DeviceLockState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缓存：打开的界面、定时线程，以及按设备地址保存在 SharedPreferences 中的灯的信息（重启后仍在）。
 */
public class Cache {
    private static final String PREFERENCES = "light_cache";

    /**
     * These live in memory only; unlike the rest of the cache, they are gone when the process
     * ends.
     */
    public static ArrayList<Activity> activityList = new ArrayList<Activity>();
    public static HashMap<String, SetLightTimerThread> mSetLightTimerThreadList = new HashMap<String, SetLightTimerThread>();

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * null 删除该项
     */
    private static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = get(context).edit();
        // Removing the key, rather than storing null, is what lets delDeviceDisconnectTake and
        // setLightPassword(..., null) make their getters return the default, which is null for
        // both.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously and reports success, and setLightPassword passes that result
        // back to its caller.
        return editor.commit();
    }

    private static boolean getBoolean(Context context, String key) {
        // A boolean setting that was never written reads as false.
        return get(context).getBoolean(key, false);
    }

    /**
     * Unlike putString, this drops the commit result.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    // 断开状态：连接中断的设备在重新发现时自动重连
    public static void addDeviceDisconnectState(Context context, String address, boolean state) {
        putBoolean(context, "disconnect_state_" + address, state);
    }

    public static boolean getDeviceDisconnectState(Context context, String address) {
        return getBoolean(context, "disconnect_state_" + address);
    }

    // 断开时保存的颜色，没有时为 null
    public static void addDeviceDisconnectTake(Context context, String address, String color) {
        // Stored under its own prefix, apart from the colour under "color_"; a null colour removes
        // the entry.
        putString(context, "disconnect_take_" + address, color);
    }

    public static String getDeviceDisconnectTake(Context context, String address) {
        return getString(context, "disconnect_take_" + address, null);
    }

    public static void delDeviceDisconnectTake(Context context, String address) {
        putString(context, "disconnect_take_" + address, null);
    }

    public static int getDeviceKind(Context context, String address) {
        // Unknown lights read as kind 0.
        return get(context).getInt("kind_" + address, 0);
    }

    public static void setDeviceKind(Context context, String address, int kind) {
        get(context).edit().putInt("kind_" + address, kind).commit();
    }

    public static int getDeviceLockState(Context context, String address) {
        // An unset light reads as DeviceLockState.NOTHING, which the tests expect to be -1.
        return get(context).getInt("lock_" + address, DeviceLockState.NOTHING);
    }

    public static void setDeviceLockState(Context context, String address, int lockState) {
        get(context).edit().putInt("lock_" + address, lockState).commit();
    }

    public static boolean getLightCallAlertSwitch(Context context, String address) {
        return getBoolean(context, "call_alert_" + address);
    }

    public static void setLightCallAlertSwitch(Context context, String address, boolean on) {
        putBoolean(context, "call_alert_" + address, on);
    }

    public static String getLightColor(Context context, String address) {
        // A light with no stored colour reads as LightObject.CLOSE_COLOR, while its last colour
        // defaults to LightObject.DEFAULT_COLOR.
        return getString(context, "color_" + address, LightObject.CLOSE_COLOR);
    }

    public static void setLightColor(Context context, String address, String color) {
        putString(context, "color_" + address, color);
    }

    public static String getLightlastColor(Context context, String address) {
        return getString(context, "last_color_" + address, LightObject.DEFAULT_COLOR);
    }

    public static void setLightlastColor(Context context, String address, String color) {
        putString(context, "last_color_" + address, color);
    }

    public static String getLightName(Context context, String address, String defName) {
        // The caller supplies the fallback, so "Desk" comes back for a light that was never
        // renamed.
        return getString(context, "name_" + address, defName);
    }

    public static void setLightName(Context context, String address, String name) {
        putString(context, "name_" + address, name);
    }

    public static String getLightPassword(Context context, String address) {
        return getString(context, "password_" + address, null);
    }

    /**
     * @return 是否已保存；null 清除密码
     */
    public static boolean setLightPassword(Context context, String address, String password) {
        return putString(context, "password_" + address, password);
    }

    public static boolean getLightPasswordErrorTake(Context context, String address) {
        return getBoolean(context, "password_error_" + address);
    }

    public static void setLightPasswordErrorTake(Context context, String address, boolean error) {
        putBoolean(context, "password_error_" + address, error);
    }

    public static boolean getLightProximitySwitch(Context context, String address) {
        return getBoolean(context, "proximity_" + address);
    }

    public static void setLightProximitySwitch(Context context, String address, boolean on) {
        putBoolean(context, "proximity_" + address, on);
    }

    public static String getLightScene(Context context, String key) {
        // Keyed by any string the caller chooses rather than by a light address, with "" when
        // nothing is stored.
        return getString(context, "scene_" + key, "");
    }

    public static void setLightScene(Context context, String key, String scene) {
        putString(context, "scene_" + key, scene);
    }
}
