/*
 * Drives one light's control screen end to end under Robolectric with native graphics. Each test
 * adds a light with a chosen address, name, colour, kind or version, connects it and opens its
 * screen from the list. It then presses views, picks values on wheel dialogs and switches tabs,
 * and waits for the colour, flash, gradual change, name or password the light ends with. Colours
 * are eight hex digits: the first byte is red, the second green and the last white, as the
 * expected values show.
 */
package com.bluetooth.smart.light;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.DeviceMainSettingActivity;
import com.bluetooth.smart.light.stub.StandInLight;
import com.bluetooth.smart.light.util.picker.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One light's control screen, opened from its row in the list: J11 to J19.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceControlTest extends LauncherTestBase {
    /**
     * Every light in these tests gets this address, and rows are found by it.
     */
    private static final String DESK = "AA:00:00:00:00:01";

    /** Connects the light and taps its row, which opens the control screen. */
    protected Activity open(StandInLight light) throws Exception {
        launch();
        connect(light);
        tapRow(light.address);
        // Tapping the row only records an intent on the list activity; it is taken from there and
        // passed to show.
        Intent intent = shadowOf(equipment).getNextStartedActivity();
        return show(intent);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touchCentre(View view) {
        // Uses the view's own coordinates, so the view must be laid out with a non-zero size.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Drags the wheel until it shows the value at index. */
    private static void pick(WheelView wheel, int index) {
        // Mirrors WheelView's private item height, which is 36 px with TEXT_SIZE 24.
        int itemHeight = wheel.TEXT_SIZE * 3 / 2;
        float y = 2000;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // One up event carries the whole drag, and WheelView turns it into (int)((2000 - upY) /
        // 36) steps. Going from item 0 to item 3 lifts at 2000 - 108 - 18 = 1874, giving (int) 3.5
        // = 3; the extra half item keeps float rounding from landing one short.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10,
                y - (index - wheel.getCurrentItem()) * itemHeight - itemHeight / 2f, 0));
        assertEquals(index, wheel.getCurrentItem());
    }

    private static String shown(Activity screen, int... ids) {
        // Joins the texts of the given views in order, so the hour, minute and second views read
        // as one string such as "120530".
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) screen.findViewById(id)).getText());
        return text.toString();
    }

    @Test
    public void colourWheelSendsTheTouchedColourScaledByBrightness() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("00FF0000");
        Activity colour = open(desk);
        touchCentre(colour.findViewById(R.id.color_three_rl_iv));
        waitUntil("red sent", () -> desk.color().equals("FF000000"));
        // Each brightness button moves the red byte by 20, so 0xFF (255) dims to 0xEB (235) and
        // goes back up again.
        colour.findViewById(R.id.color_four_rl_left_iv).performClick();
        waitUntil("dimmed by 20", () -> desk.color().equals("EB000000"));
        colour.findViewById(R.id.color_four_rl_right_iv).performClick();
        waitUntil("bright again", () -> desk.color().equals("FF000000"));
    }

    @Test
    public void whiteOnlyBulbGetsBrightnessOnly() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").kind(1).color("000000FF");
        Activity colour = open(desk);
        // A light of kind 1 hides the photo button, and its brightness steps act only on the white
        // byte.
        assertEquals(View.GONE, colour.findViewById(R.id.about_one_left_iv).getVisibility());
        colour.findViewById(R.id.color_four_rl_left_iv).performClick();
        waitUntil("dimmed", () -> desk.color().equals("000000EB"));
    }

    @Test
    public void lightThatWasOffIsSwitchedOnByTheFirstSend() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("00000000");
        Activity colour = open(desk);
        // The screen's first send goes out through the app's command queue, and its write
        // confirmation sets the light's colour; a user's press comes after that.
        letTimePass(500);
        // From a colour of 00000000, one step up gives 0x14 = 20 in the white byte, the same step
        // size as the dimming above.
        colour.findViewById(R.id.color_four_rl_right_iv).performClick();
        waitUntil("switched on in its last colour", () -> desk.color().equals("00000014"));
    }

    @Test
    public void pickedPhotoReplacesTheWheelUntilBack() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        Activity colour = open(desk);
        colour.findViewById(R.id.about_one_left_iv).performClick();
        // The photo button asks the host activity, not the tab, to start a content picker for
        // images.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = picker.intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A solid green PNG of 2000x1500, which the screen must show at 1000x750, half on each
        // side.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0, 255, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // The supplier returns a fresh stream on every open, so the image can be read more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // The host hands the picker's result to the tab that asked for it, as Android does.
        java.lang.reflect.Method dispatch = ActivityGroup.class.getDeclaredMethod("dispatchActivityResult", String.class,
                int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
        dispatch.setAccessible(true);
        // The "color" id picks the embedded tab activity, and the request code comes from the
        // recorded picker call, so the result reaches the handler that asked for it.
        dispatch.invoke(main, "color", picker.requestCode, Activity.RESULT_OK, new Intent().setData(uri), null, "picked");
        // Idling runs the queued work that loads the photo, and layout gives the wheel its size
        // before its centre is touched.
        idle();
        layout();

        ImageView wheel = (ImageView) colour.findViewById(R.id.color_three_rl_iv);
        Bitmap shownPhoto = ((BitmapDrawable) wheel.getDrawable()).getBitmap();
        assertEquals(1000, shownPhoto.getWidth());
        assertEquals(750, shownPhoto.getHeight());
        // Touching the photo's centre samples its green.
        touchCentre(wheel);
        waitUntil("green sent", () -> desk.color().equals("00FF0000"));

        // Back swaps the colour wheel in again, and its centre then gives red, as in the first
        // test.
        colour.findViewById(R.id.backColorWheelBut).performClick();
        layout();
        touchCentre(wheel);
        waitUntil("wheel's red sent", () -> desk.color().equals("FF000000"));
    }

    @Test
    public void scenesSendTheirColoursFlashAndAreRemembered() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        open(desk);
        Activity scenes = switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles");
        assertEquals(View.GONE, scenes.findViewById(R.id.about_two_three_rl).getVisibility());
        scenes.findViewById(R.id.Movie_mode_imageView).performClick();
        // Each scene sends a fixed colour: movie is CF1AFF00, and reading is 000000FF, which is
        // white alone.
        waitUntil("movie colour", () -> desk.color().equals("CF1AFF00"));
        scenes.findViewById(R.id.Flash_imageView).performClick();
        waitUntil("flash on", () -> desk.flash() == 1);
        scenes.findViewById(R.id.Reading_imageView).performClick();
        // Choosing a plain scene after flash also stops the flashing.
        waitUntil("flash off, reading colour", () -> desk.flash() == 0 && desk.color().equals("000000FF"));

        switchTab(R.id.divict_setting_color_iv, "color");
        // The colour is changed on the light directly, so only a resend from the app can bring the
        // reading colour back.
        desk.color("12345678");
        switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles");
        // Coming back to the tab replays the last chosen scene.
        waitUntil("reading replayed", () -> desk.color().equals("000000FF"));
    }

    @Test
    public void rhythmDrivesTheLightFromTheMicrophone() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        boolean[] loud = {false};
        // Feeds the microphone: quiet input is a sine of amplitude 2500, and loud input alternates
        // +32000 and -32000 on every sample, close to full 16-bit scale.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, t++) {
                    audioData[offsetInShorts + i] = loud[0] ? (short) (t % 2 == 0 ? 32000 : -32000)
                            : (short) (2500 * Math.sin(t * 0.3));
                }
                // A microphone delivers 8000 samples a second.
                try {
                    // For example, 1024 samples sleep 128 ms.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    // An interrupt ends the read early with no samples.
                    return 0;
                }
                return sizeInShorts;
            }
        });
        open(desk);
        // Only commands received after the tab opens count, so earlier ones are skipped by index.
        int before = desk.received().size();
        Activity rhythm = switchTab(R.id.divict_setting_bottom_rhythm_iv, "Rhythm");
        // While the rhythm tab is shown, the gradual change is 0; leaving the tab restores 2, the
        // value of DefaultValue.LIGHT_GRADUAL_CHANGE_TIME.
        waitUntil("gradual change off", () -> desk.gradual() == 0);
        // At least three received commands starting with "14" must arrive after the tab opened.
        waitUntil("colours following the sound", () -> desk.received().subList(before, desk.received().size())
                .stream().filter(c -> c.startsWith("14")).count() >= 3);
        // The bitmap is fetched once, so the bars must be drawn into this same bitmap; row 99 is
        // scanned for the bar colour #169edd.
        Bitmap bars = ((BitmapDrawable) ((ImageView) rhythm.findViewById(R.id.SurfaceView01)).getDrawable()).getBitmap();
        waitUntil("bars drawn", () -> {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.getPixel(x, 99) == Color.parseColor("#169edd")) return true;
            }
            return false;
        });
        // Near full scale the light gets the top of the scale: only the white byte, full.
        loud[0] = true;
        waitUntil("loud sound's colour", () -> desk.color().equals("000000FF"));
        switchTab(R.id.divict_setting_color_iv, "color");
        waitUntil("gradual change restored", () -> desk.gradual() == 2);
    }

    @Test
    public void renameIsWrittenToTheLightWhenTheTabIsLeft() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        open(desk);
        Activity setting = switchTab(R.id.divict_setting_bottom_setting_iv, "Setting");
        EditText name = (EditText) setting.findViewById(R.id.device_setting_two_et);
        assertEquals("Desk", name.getText().toString());
        name.setText("Reading lamp in the corner of the big living room");
        // The field keeps at most 36 characters, so the longer name is cut after "bi".
        assertEquals("Reading lamp in the corner of the bi", name.getText().toString());
        name.setText("Reading lamp");
        switchTab(R.id.divict_setting_color_iv, "color");
        // The name reaches the light only once the Setting tab is left.
        waitUntil("name written", () -> desk.name().equals("Reading lamp"));

        main.findViewById(R.id.divict_setting_bottom_management_iv).performClick();
        // The management button finishes the control host; the list, once paused and resumed, must
        // then show the new name.
        assertTrue(main.isFinishing());
        controller.pause().resume();
        waitUntil("list shows the name", () -> "Reading lamp".equals(text(row(DESK), R.id.equipment_adapter_item_tv)));
    }

    @Test
    public void alarmSwitchesTheLightAtItsTime() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("40506000");
        open(desk);
        Activity setting = switchTab(R.id.divict_setting_bottom_setting_iv, "Setting");
        setting.findViewById(R.id.device_setting_four_left_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        // Three seconds ahead, so the alarm fires soon; the three wheels take the hour, minute and
        // second of that moment.
        at.add(Calendar.SECOND, 3);
        pick((WheelView) picker.findViewById(R.id.hour), at.get(Calendar.HOUR_OF_DAY));
        pick((WheelView) picker.findViewById(R.id.mins), at.get(Calendar.MINUTE));
        pick((WheelView) picker.findViewById(R.id.seconds), at.get(Calendar.SECOND));
        picker.findViewById(R.id.SettingButton).performClick();
        // The chosen time is shown zero-padded across three text views, so 09:05:07 reads as
        // "090507".
        assertEquals(String.format("%02d%02d%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)),
                shown(setting, R.id.device_setting_four_left_tv, R.id.device_setting_four_centre_tv, R.id.device_setting_right_tv));
        setting.findViewById(R.id.button3).performClick();
        View start = setting.findViewById(R.id.device_setting_three_btn);
        start.performClick();
        // While the timer runs, the button reads R.string.runing; it returns to R.string.start
        // once the alarm has switched the light off.
        assertEquals(string(R.string.runing), ((TextView) start).getText().toString());
        waitUntil("switched off at the alarm", () -> desk.color().equals("00000000"));
        waitUntil("alarm done", () -> string(R.string.start).equals(((TextView) start).getText().toString()));

        // A second start followed at once by a stop leaves the button idle.
        start.performClick();
        start.performClick();
        assertEquals(string(R.string.start), ((TextView) start).getText().toString());
    }

    @Test
    public void countdownCountsEachSecondThenSwitchesTheLight() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("00000000");
        open(desk);
        Activity setting = switchTab(R.id.divict_setting_bottom_setting_iv, "Setting");
        setting.findViewById(R.id.device_setting_sex_right_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick((WheelView) picker.findViewById(R.id.seconds), 3);
        picker.findViewById(R.id.SettingButton).performClick();
        int[] countdown = {R.id.device_setting_sex_left_tv, R.id.device_setting_sex_centre_tv, R.id.device_setting_sex_right_tv};
        // Three seconds shows as "000003".
        assertEquals("000003", shown(setting, countdown));
        setting.findViewById(R.id.downbutton2).performClick();
        setting.findViewById(R.id.device_setting_five_btn).performClick();
        // A reading of 1 or 2 shows the count moving second by second while the light is still
        // off.
        waitUntil("counting down", () -> shown(setting, countdown).matches("00000[12]"));
        assertEquals("00000000", desk.color());
        waitUntil("switched on at zero", () -> !desk.color().equals("00000000"));

        desk.color("00000000");
        View start = setting.findViewById(R.id.device_setting_five_btn);
        // Starting and at once stopping must not switch the light on, even after the scan has run.
        start.performClick();
        start.performClick();
        letScanRun();
        assertEquals("00000000", desk.color());
    }

    @Test
    public void countdownRunningPastMidnightSwitchesTheLightOnTime() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("00000000");
        open(desk);
        Activity setting = switchTab(R.id.divict_setting_bottom_setting_iv, "Setting");
        TimeZone zone = TimeZone.getDefault();
        try {
            while (System.currentTimeMillis() / 1000 % 60 >= 55) letTimePass(500);
            // A whole-minute time zone puts the phone's clock in the last minute before midnight,
            // and the countdown ends 3 s past it.
            long now = System.currentTimeMillis();
            // Minutes from the current UTC minute to 23:59, modulo a day. At UTC 10:30:20, now /
            // 60000 % 1440 is 630, giving 809, so the zone becomes GMT+13:29 and local time reads
            // 23:59:20.
            int minutes = (int) ((24 * 60 - 1 - now / 60000 % (24 * 60)) % (24 * 60));
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60)));
            // Seconds to midnight plus 3: at :20 the gap is 43, picked as 0 minutes and 43
            // seconds. Waiting past :55 above keeps the gap at 9 s or more, which leaves time for
            // setup before midnight.
            int gap = 60 - (int) (now / 1000 % 60) + 3;
            setting.findViewById(R.id.device_setting_sex_right_tv).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            pick((WheelView) picker.findViewById(R.id.mins), gap / 60);
            pick((WheelView) picker.findViewById(R.id.seconds), gap % 60);
            picker.findViewById(R.id.SettingButton).performClick();
            setting.findViewById(R.id.downbutton2).performClick();
            setting.findViewById(R.id.device_setting_five_btn).performClick();
            // Lets gap - 2 seconds pass, leaving the count a couple of seconds from zero before
            // waiting for the switch.
            for (int second = 2; second < gap; second++) letTimePass(1000);
            waitUntil("switched on at zero", () -> !desk.color().equals("00000000"));
        } finally {
            // The default time zone is process-wide, so it is restored even when the test fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changesThePasswordOfALockedLight() throws Exception {
        StandInLight.bluetoothOn();
        // With version 96, the test expects the change-password button to be visible.
        StandInLight desk = StandInLight.add(DESK, "Desk").version(96);
        open(desk);
        Activity setting = switchTab(R.id.divict_setting_bottom_setting_iv, "Setting");
        View change = setting.findViewById(R.id.adduser);
        assertEquals(View.VISIBLE, change.getVisibility());

        change.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_new)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A two-character password is rejected with the length-error toast.
        assertEquals(string(R.string.password_length_error), lastToast());

        change.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_new)).setText("5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.password_success), lastToast());
        // Success is toasted at once, and the light receives the new password afterwards.
        waitUntil("password written", () -> "5678".equals(desk.password()));

        change.performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText old = (EditText) dialog.findViewById(R.id.password_old);
        old.setText("1111");
        // Typing a wrong old password turns it red, sets the dialog message to the error and
        // disables the new-password field.
        assertEquals(Color.RED, old.getCurrentTextColor());
        assertEquals(string(R.string.password_error),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(dialog.findViewById(R.id.password_new).isEnabled());
    }
}
