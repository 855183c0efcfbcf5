/*
 * Checks the plain rules the app depends on, under Robolectric. It compares the real FFT with a
 * direct DFT and tests the inverse complex FFT, hex and colour encoding, and group keys. It also
 * tests the preference cache's defaults and removals, deep copies of timers and parcelled lights,
 * and the numeric wheel. The FFT input comes from a seeded Random, so every run uses the same
 * numbers.
 */
package com.bluetooth.smart.light;

import android.content.Context;
import android.os.Parcel;

import com.bluetooth.smart.light.fftpack.ComplexDoubleFFT;
import com.bluetooth.smart.light.fftpack.RealDoubleFFT;
import com.bluetooth.smart.light.util.picker.NumericWheelAdapter;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the rhythm tab's FFT, the name and colour encodings written to the
 * lights, the per-light cache with its defaults, and the wheel picker's numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** FFTPACK's order: sum, then re and im of X[1], X[2] ..., and re of X[n/2] last for even n. */
    private static double[] naiveRealDft(double[] x) {
        int n = x.length;
        double[] out = new double[n];
        // k runs to n/2 inclusive. For n = 12 it stops at 6, whose real part fills out[11] and
        // whose imaginary part has no slot; for n = 15 it stops at 7, filling out[13] and out[14].
        for (int k = 0; 2 * k <= n; k++) {
            double re = 0, im = 0;
            for (int j = 0; j < n; j++) {
                re += x[j] * Math.cos(2 * Math.PI * j * k / n);
                // Subtracting gives the negative exponent e^(-2*pi*i*j*k/n) of the forward
                // transform.
                im -= x[j] * Math.sin(2 * Math.PI * j * k / n);
            }
            if (k == 0) {
                out[0] = re;
            } else {
                out[2 * k - 1] = re;
                if (2 * k < n) out[2 * k] = im;
            }
        }
        return out;
    }

    @Test
    public void realFftMatchesTheDftForPowerOfTwoAndMixedLengths() {
        Random random = new Random(7);
        // 256 is a power of two, 12 = 2*2*3 mixes radices, and 15 = 3*5 has no factor of 2.
        for (int n : new int[]{256, 12, 15}) {
            double[] x = new double[n];
            for (int i = 0; i < n; i++) x[i] = random.nextDouble() * 2 - 1;
            double[] expected = naiveRealDft(x);
            new RealDoubleFFT(n).ft(x);
            // The 1e-9 tolerance absorbs rounding from the factored sums.
            assertArrayEquals("n=" + n, expected, x, 1e-9);
        }
    }

    @Test
    public void complexFftBackwardUndoesForwardTimesLength() {
        // Twelve doubles make six interleaved complex points, hence a transform of length 6.
        double[] data = {1, 2, -3, 0.5, 4, -1, 0, 2, 7, 7, -2, 1};
        double[] copy = data.clone();
        ComplexDoubleFFT fft = new ComplexDoubleFFT(6);
        fft.ft(data);
        fft.bt(data);
        // The backward transform is unnormalized, so forward then backward scales every value by n
        // = 6.
        for (int i = 0; i < copy.length; i++) assertEquals(copy[i] * 6, data[i], 1e-9);
    }

    @Test
    public void namesAndColoursEncodeAsTheLightsExpect() {
        String name = "灯 Lamp";
        String hex = Util.stringToHex(name).replace(" ", "");
        // The first character takes three UTF-8 bytes and each ASCII character one, so eight bytes
        // in all.
        assertEquals("E781AF204C616D70", hex);
        assertArrayEquals(new byte[]{(byte) 0xE7, (byte) 0x81, (byte) 0xAF, 0x20, 0x4C, 0x61, 0x6D, 0x70}, Util.hexToByte(hex));
        assertEquals(name, Util.hexToString(hex));
        // Lower-case hex is accepted, because Integer.parseInt with radix 16 takes either case.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0x80, 0x00, 0x0F}, Util.getColorByte("ff80000F"));
        assertEquals(-49, Util.unsignedToSigned(207));
        // 127 is the largest value left unchanged; 128 and above are shifted down by 256.
        assertEquals(127, Util.unsignedToSigned(127));
    }

    @Test
    public void groupKeyDependsOnlyOnWhichLights() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<LightObject> one = new ArrayList<>();
        ArrayList<LightObject> other = new ArrayList<>();
        for (String address : new String[]{"AA:00:00:00:00:02", "AA:00:00:00:00:01"}) {
            android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            one.add(new LightObject(device, context));
            // Inserting at the front reverses the order, so the two lists hold the same lights in
            // opposite order.
            other.add(0, new LightObject(device, context));
        }
        assertEquals(Util.getDevicesKey(one), Util.getDevicesKey(other));
        // A subset of one light must give a different key.
        assertFalse(Util.getDevicesKey(one).equals(Util.getDevicesKey(new ArrayList<>(one.subList(0, 1)))));
    }

    @Test
    public void cacheKeepsPerLightStateWithItsDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        String light = "AA:00:00:00:00:01";
        // Nothing has been stored for this address yet, so each getter returns its default.
        assertEquals(-1, Cache.getDeviceLockState(context, light));
        assertEquals("", Cache.getLightScene(context, light));
        assertEquals(LightObject.CLOSE_COLOR, Cache.getLightColor(context, light));
        assertEquals(LightObject.DEFAULT_COLOR, Cache.getLightlastColor(context, light));
        assertEquals("Desk", Cache.getLightName(context, light, "Desk"));
        assertNull(Cache.getDeviceDisconnectTake(context, light));

        assertTrue(Cache.setLightPassword(context, light, "1234"));
        assertEquals("1234", Cache.getLightPassword(context, light));
        // Another address shares nothing with this one.
        assertNull(Cache.getLightPassword(context, "AA:00:00:00:00:02"));
        // Setting null removes the key, so the getter's null default comes back.
        Cache.setLightPassword(context, light, null);
        assertNull(Cache.getLightPassword(context, light));

        Cache.addDeviceDisconnectTake(context, light, "12345678");
        assertEquals("12345678", Cache.getDeviceDisconnectTake(context, light));
        Cache.delDeviceDisconnectTake(context, light);
        assertNull(Cache.getDeviceDisconnectTake(context, light));
    }

    @Test
    public void copiesOfTimersAndLightsKeepTheirOwnState() {
        TimerObject timer = new TimerObject();
        timer.week[1] = true;
        TimerObject copy = timer.clone();
        // Changing the copy's week must leave the original's seven days untouched, which shows the
        // array is not shared.
        copy.week[1] = false;
        copy.week[3] = true;
        assertArrayEquals(new boolean[]{false, true, false, false, false, false, false}, timer.week);

        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:00:00:00:00:01");
        LightObject light = new LightObject(device, RuntimeEnvironment.getApplication());
        light.setColor(RuntimeEnvironment.getApplication(), "12345678");
        Parcel parcel = Parcel.obtain();
        // A parcel round trip must keep the address and the colour set before writing.
        parcel.writeParcelable(light, 0);
        parcel.setDataPosition(0);
        LightObject back = parcel.readParcelable(LightObject.class.getClassLoader());
        parcel.recycle();
        assertEquals("AA:00:00:00:00:01", back.getAddress());
        // toString of the restored light is its address.
        assertEquals("AA:00:00:00:00:01", back.toString());
        assertEquals("12345678", back.getColor());
    }

    @Test
    public void numericWheelFormatsItsRange() {
        NumericWheelAdapter minutes = new NumericWheelAdapter(0, 59, "%02d");
        assertEquals(60, minutes.getItemsCount());
        assertEquals("07", minutes.getItem(7));
        // Index 60 is one past 59, the last value.
        assertNull(minutes.getItem(60));
        assertEquals("23", new NumericWheelAdapter(0, 23).getItem(23));
    }
}
