package com.bluetooth.smart.light;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.DeviceMainSettingActivity;
import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.stub.StandInLight;
import com.smart.light.core.parameter.DefaultValue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher entry with stand-in lights around, and drives it as a user
 * would: taps, typing and waiting for the lights to answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    protected static final String DATA_DIR = "/data/data/com.bluetooth.smart.light";
    protected ActivityController<Equipment> controller;
    protected Equipment equipment;
    /** The control screen of a light or group, once opened. */
    protected DeviceMainSettingActivity main;

    @Before
    public void setUpHost() {
        // Android creates the app's data folder; the bundled database is copied in on first use.
        deleteTree(new File(DATA_DIR + "/databases"));
        new File(DATA_DIR).mkdirs();
    }

    @After
    public void tearDownHost() {
        // Messages the app's threads still send after the test go nowhere.
        SmartLightApplication.getInstance().setLightServiceListener(null);
        StandInLight.removeAll();
        // Bluetooth off stops the service's scan thread, so it does not outlive the test.
        StandInLight.bluetoothOff();
        idle();
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** The activity class an explicit intent names, as Android resolves it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> Class<T> componentClass(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the launcher activity of the manifest, as the home screen would. */
    protected Equipment launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(this.<Equipment>componentClass(launcher), launcher).setup();
        equipment = controller.get();
        return equipment;
    }

    /** Opens the control screen the intent starts; its colour tab shows first. */
    protected Activity show(Intent intent) {
        main = Robolectric.buildActivity(DeviceMainSettingActivity.class, intent).setup().get();
        layout();
        return tab("color");
    }

    protected void layout() {
        layOut(main.getWindow().getDecorView(), 1920);
    }

    /** Measures and lays the view out 1080 pixels wide and the given height, as a phone screen does. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    protected Activity tab(String id) {
        return ((ActivityGroup) main).getLocalActivityManager().getActivity(id);
    }

    protected Activity switchTab(int tabId, String id) {
        main.findViewById(tabId).performClick();
        idle();
        layout();
        return tab(id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Lets the app's threads and the main looper run until the condition holds, at most 15 s. The
     * looper's clock moves no faster than real time, since the app's own threads sleep for real.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets real time pass while the app's threads and the main looper run, as it passes for a user. */
    protected static void letTimePass(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Lets a whole scan cycle pass. */
    protected static void letScanRun() {
        letTimePass(DefaultValue.SCAN_DEVICE_SPACE);
    }

    protected ListView list() {
        return (ListView) equipment.findViewById(R.id.equipment_center_rl_listview);
    }

    /** The list row showing the light with this address, or null. */
    protected View row(String address) {
        ListView list = list();
        layOut(list, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (address.equals(text(row, R.id.deviceaddress))) return row;
        }
        return null;
    }

    protected static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected String rowInfo(String address) {
        View row = row(address);
        return row == null ? null : text(row, R.id.deviceInfo);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the connect button of the light's row and waits until its colour has been read. */
    protected void connect(StandInLight light) {
        waitUntil("row of " + light.address, () -> row(light.address) != null);
        row(light.address).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        waitUntil("connection to " + light.address, () -> isReady(light.address));
    }

    /** Connected, colour read: the switch shows and the status text has gone. */
    protected boolean isReady(String address) {
        View row = row(address);
        return row != null && row.findViewById(R.id.equipment_adapter_item_switch_btn).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.deviceInfo).getVisibility() == View.INVISIBLE;
    }

    /** Taps the row itself, as a user taps a list entry. */
    protected void tapRow(String address) {
        ListView list = list();
        View row = row(address);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
