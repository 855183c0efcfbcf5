package com.bluetooth.smart.light.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Bluetooth LE light bulb, a device that can't be had here. It plays the light on
 * top of Robolectric's Bluetooth shadows: it advertises while powered on and not connected, offers
 * the ZX GATT table, and keeps its own colour, name, password, flash and gradual state from
 * the commands the app writes (the protocol of LightBluetoothService and BleCommands). Like the
 * real radio, it reports connection changes, advertisements and notifications from its own
 * thread. The static part plays the phone's Bluetooth switch.
 */
public class StandInLight {
    static final UUID SERVICE = uuid("fe02");
    static final UUID CONTROL = uuid("ffe1");
    static final UUID NOTIFY = uuid("ffe2");
    static final UUID NAME = uuid("ffee");
    static final UUID COMMANDS = uuid("ffe7");
    static final UUID CLIENT_CONFIG = uuid("2902");

    private static final List<StandInLight> lights = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService radio;

    public final String address;
    private final BluetoothDevice device;
    private final ScheduledExecutorService air = radio;
    private volatile boolean powered = true;
    private boolean foreign;
    private int kind;
    private int version = 90;
    private String name;
    private String password;
    private boolean authorized;
    private String color = "FFFFFFFF";
    private int flash;
    private int gradual;
    private final ByteArrayOutputStream incomingName = new ByteArrayOutputStream();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile BluetoothGatt gatt;

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * A new light, powered on, with the given address and advertised name.
     */
    public static StandInLight add(String address, String name) {
        if (radio == null) {
            radio = Executors.newSingleThreadScheduledExecutor();
            radio.scheduleWithFixedDelay(StandInLight::advertiseAll, 100, 100, TimeUnit.MILLISECONDS);
        }
        StandInLight light = new StandInLight(address, name);
        lights.add(light);
        return light;
    }

    private StandInLight(String address, String name) {
        this.address = address;
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Switches the phone's Bluetooth on, as the system would, with its broadcast. */
    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        broadcastState(BluetoothAdapter.STATE_ON);
    }

    /** Switches the phone's Bluetooth off: every link drops and nothing is seen any more. */
    public static void bluetoothOff() {
        broadcastState(BluetoothAdapter.STATE_TURNING_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        for (StandInLight light : lights) {
            light.dropLink();
        }
        broadcastState(BluetoothAdapter.STATE_OFF);
    }

    private static void broadcastState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /** Forgets every light and stops the radio; the next test starts with none. */
    public static void removeAll() {
        for (StandInLight light : lights) {
            light.powered = false;
            light.dropLink();
        }
        lights.clear();
        if (radio != null) {
            radio.shutdown();
            radio = null;
        }
    }

    private static void advertiseAll() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        for (StandInLight light : lights) {
            BluetoothGatt current = light.gatt;
            if (current != null && shadowOf(current).isClosed()) {
                // The app closed the GATT without disconnecting: the link is gone all the same.
                light.gatt = null;
            }
            if (light.powered && light.gatt == null) {
                List<BluetoothAdapter.LeScanCallback> listening;
                try {
                    listening = new ArrayList<>(shadowAdapter.getLeScanCallbacks());
                } catch (ConcurrentModificationException e) {
                    // The app started or stopped a scan meanwhile; the next round advertises again.
                    continue;
                }
                for (BluetoothAdapter.LeScanCallback callback : listening) {
                    callback.onLeScan(light.device, -50, light.scanRecord());
                }
            }
        }
    }

    /**
     * The advertisement: the maker's mark 0x59 0x46 at 9 and 10, the bulb kind at 12 and the
     * firmware version at 14 (96 and above has a lock). A foreign light lacks the mark.
     */
    private synchronized byte[] scanRecord() {
        byte[] record = new byte[62];
        if (!foreign) {
            record[9] = 0x59;
            record[10] = 0x46;
        }
        record[12] = (byte) kind;
        record[14] = (byte) version;
        return record;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!powered) {
            return;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.setGattCallback(new Link(newGatt, shadowGatt.getGattCallback()));
        shadowGatt.addDiscoverableService(gattTable(shadowGatt));
        // A connection takes a moment; the app holds the GATT by then.
        air.schedule(() -> {
            synchronized (this) {
                gatt = newGatt;
                authorized = password == null;
            }
            shadowGatt.notifyConnection(address);
        }, 100, TimeUnit.MILLISECONDS);
    }

    private BluetoothGattService gattTable(ShadowBluetoothGatt shadowGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        for (UUID id : new UUID[]{CONTROL, NOTIFY, NAME, COMMANDS}) {
            boolean notifies = id.equals(NOTIFY) || id.equals(NAME);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id,
                    write | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ : 0),
                    permissions);
            if (notifies) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** Power off: the link drops and the light no longer advertises. */
    public void powerOff() {
        powered = false;
        dropLink();
    }

    public void powerOn() {
        powered = true;
    }

    /** The link is lost and the phone's stack reports it with status 133 (GATT_ERROR), as many do. */
    public void loseLink() {
        Link link = link();
        if (link != null) {
            link.onConnectionStateChange(link.linkGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Runs on the radio's thread; once the radio is off (after a test) nothing is heard any more. */
    private void later(Runnable task) {
        try {
            air.execute(task);
        } catch (RejectedExecutionException e) {
            // The radio is off.
        }
    }

    private void dropLink() {
        final BluetoothGatt current;
        synchronized (this) {
            current = gatt;
            gatt = null;
        }
        if (current != null) {
            later(() -> shadowOf(current).notifyDisconnection(address));
        }
    }

    /** Hands each callback on from the radio's thread, after the app's own call has returned. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback app) {
            this.linkGatt = linkGatt;
            this.app = app;
        }

        private void later(Runnable callback) {
            StandInLight.this.later(() -> {
                if (!shadowOf(linkGatt).isClosed()) {
                    callback.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (StandInLight.this) {
                    if (gatt == linkGatt) {
                        gatt = null;
                    }
                }
            }
            later(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            received(characteristic.getUuid(), characteristic.getValue().clone(),
                    characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            app.onCharacteristicWrite(g, characteristic, status);
        }

        void notify(UUID id, byte[] value) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(value);
            later(() -> app.onCharacteristicChanged(linkGatt, characteristic));
        }
    }

    private Link link() {
        BluetoothGatt current = gatt;
        return current == null ? null : (Link) shadowOf(current).getGattCallback();
    }

    /**
     * One written command. acknowledged is true for a write with response, which the app sends
     * when it waits for an answer.
     */
    private synchronized void received(UUID id, byte[] value, boolean acknowledged) {
        received.add(toHex(value));
        Link link = link();
        if (link == null || value.length == 0) {
            return;
        }
        if (id.equals(NAME)) {
            receivedName(link, value);
            return;
        }
        int command = value[0] & 0xFF;
        if (command == 0x21) {
            authorized = password == null || password.equals(digits(value));
            byte[] answer = new byte[9];
            answer[0] = (byte) (authorized ? 0 : 1);
            link.notify(NOTIFY, answer);
            return;
        }
        if (command == 0x20) {
            password = null;
            return;
        }
        if (!authorized) {
            return;
        }
        switch (command) {
            case 0x14:
                if (acknowledged) {
                    byte[] answer = new byte[9];
                    answer[0] = 0x14;
                    System.arraycopy(fromHex(color), 0, answer, 1, 4);
                    link.notify(NOTIFY, answer);
                } else {
                    color = toHex(Arrays.copyOfRange(value, 1, 5));
                }
                break;
            case 0x24:
                password = digits(value);
                break;
            case 0x15:
                gradual = value[1];
                break;
            case 0x45:
                flash = value[1];
                break;
        }
    }

    /**
     * 0x80 asks for the name, answered in chunks of [length][bytes] where a length of 19 means
     * more follow. An all-zero packet starts a new name, [length][bytes] packets carry it and
     * 0x20 [total] ends it.
     */
    private void receivedName(Link link, byte[] value) {
        int first = value[0] & 0xFF;
        if (first == 0x80) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            int offset = 0;
            int length;
            do {
                length = Math.min(19, bytes.length - offset);
                byte[] chunk = new byte[20];
                chunk[0] = (byte) length;
                System.arraycopy(bytes, offset, chunk, 1, length);
                link.notify(NAME, chunk);
                offset += length;
            } while (length == 19);
        } else if (first == 0x20) {
            if (incomingName.size() == (value[1] & 0xFF) && incomingName.size() > 0) {
                name = new String(incomingName.toByteArray(), StandardCharsets.UTF_8);
                shadowOf(device).setName(name);
            }
        } else if (first == 0 && isZero(value)) {
            incomingName.reset();
        } else if (first <= 19) {
            incomingName.write(value, 1, first);
        }
    }

    private static boolean isZero(byte[] value) {
        for (byte b : value) {
            if (b != 0) return false;
        }
        return true;
    }

    private static String digits(byte[] value) {
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            digits.append(value[i]);
        }
        return digits.toString();
    }

    static String toHex(byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // Test-side controls.

    /** Advertises without the maker's mark, as another maker's device would. */
    public synchronized StandInLight foreign() {
        foreign = true;
        return this;
    }

    public synchronized StandInLight kind(int bulbKind) {
        kind = bulbKind;
        return this;
    }

    /** Firmware version; 96 and above advertises a lock. */
    public synchronized StandInLight version(int firmware) {
        version = firmware;
        return this;
    }

    public synchronized StandInLight password(String digits) {
        password = digits;
        return this;
    }

    public synchronized StandInLight color(String rgbw) {
        color = rgbw;
        return this;
    }

    public synchronized String color() {
        return color;
    }

    public synchronized String name() {
        return name;
    }

    public synchronized String password() {
        return password;
    }

    public synchronized int flash() {
        return flash;
    }

    public synchronized int gradual() {
        return gradual;
    }

    public boolean connected() {
        return gatt != null;
    }

    /** Every command written to the light, in hex, oldest first. */
    public List<String> received() {
        return new ArrayList<>(received);
    }
}
