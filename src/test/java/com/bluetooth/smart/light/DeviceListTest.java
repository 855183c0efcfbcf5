/*
 * Drives the launcher's device list against StandInLight devices, covering scanning, connecting,
 * the row switch, the password prompt and password clearing, the groups and about buttons, the
 * back key, and Bluetooth going off and on. Each test first sets the Bluetooth state and registers
 * its lights with StandInLight, and only then calls launch. Helpers such as connect, row, rowInfo,
 * isReady and lastToast are inherited from LauncherTestBase. The list's updates arrive after the
 * click that causes them, so the tests poll with waitUntil instead of asserting straight away.
 */
package com.bluetooth.smart.light;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.activity.LightingAboutActivity;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.ViewFipperActivity;
import com.bluetooth.smart.light.stub.StandInLight;
import com.smart.light.core.parameter.Cache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list (Equipment, the launcher): J1 to J10.
 */
public class DeviceListTest extends LauncherTestBase {
    /**
     * Device addresses used as keys: row, rowInfo, isReady and deviceAdapter.getDevice all look
     * lights up by address, while the names only appear as row text.
     */
    private static final String DESK = "AA:00:00:00:00:01";
    private static final String HALL = "AA:00:00:00:00:02";

    /**
     * The row's on/off switch; the tests read its visibility as the sign of a usable link, VISIBLE
     * while connected and GONE once released. The row must already be listed, since row(address)
     * is used directly.
     */
    private View switchOf(String address) {
        return row(address).findViewById(R.id.equipment_adapter_item_switch_btn);
    }

    /**
     * Tapping the row of a refused light opens the password dialog. This fills in the digits,
     * confirms, and idles so the dialog's result is handled before the caller checks a toast or
     * the light. It takes the latest alert dialog, so it relies on the tap having just opened one.
     */
    private AlertDialog typePassword(String address, String digits) {
        tapRow(address);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.currPassword)).setText(digits);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void scanListsOnlyTheMakersLightsAndRefreshScansAgain() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight.add(DESK, "Desk");
        StandInLight.add("AA:00:00:00:00:09", "Other").foreign();
        launch();
        // The empty-list text is checked before any wait, while the scan has not yet reported a
        // light.
        assertEquals(string(R.string.light_list_nothing), ((TextView) equipment.findViewById(R.id.equipment_center_rl_emptytext)).getText().toString());
        waitUntil("the light listed", () -> row(DESK) != null);
        assertEquals("Desk", text(row(DESK), R.id.equipment_adapter_item_tv));
        assertNull(row("AA:00:00:00:00:09"));
        // A count of 1 shows that the foreign light was filtered out of the adapter, not only
        // missing from the address lookup.
        assertEquals(1, list().getAdapter().getCount());

        // Hall is added after launch, so it is only listed once the centre button starts a new
        // scan, which the scan toast confirms.
        StandInLight.add(HALL, "Hall");
        equipment.findViewById(R.id.equipment_bottom_ll_center_btn).performClick();
        assertEquals(string(R.string.light_scan), lastToast());
        waitUntil("the new light listed", () -> row(HALL) != null);
    }

    @Test
    public void connectsOneLightReadingItsColourThenAllAndDisconnects() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("12345600");
        StandInLight hall = StandInLight.add(HALL, "Hall");
        launch();
        connect(desk);
        assertTrue(desk.connected());
        // The colour was set on the light before launch, so finding it on the adapter's device
        // shows that connecting reads the colour back from the light.
        assertEquals("12345600", equipment.deviceAdapter.getDevice(DESK).getColor());

        row(DESK).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        // The disconnecting text is in the row as soon as the button is clicked, before the link
        // drops, so it is asserted without waiting.
        assertEquals(string(R.string.light_disconnecting), rowInfo(DESK));
        waitUntil("the light released", () -> !desk.connected() && switchOf(DESK).getVisibility() == View.GONE);

        // The bottom left button connects every listed light and the bottom right button releases
        // them all, unlike the row's left button, which acts on one light.
        equipment.findViewById(R.id.equipment_bottom_ll_left_btn).performClick();
        waitUntil("both connected", () -> desk.connected() && hall.connected()
                && switchOf(DESK).getVisibility() == View.VISIBLE && switchOf(HALL).getVisibility() == View.VISIBLE);
        equipment.findViewById(R.id.equipment_bottom_ll_right_btn).performClick();
        waitUntil("both released", () -> !desk.connected() && !hall.connected());
    }

    @Test
    public void rowSwitchTurnsTheLightOffAndBackOn() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").color("00FF0000");
        launch();
        connect(desk);
        // Switching off sets the light to 00000000, and switching on restores the 00FF0000 it had
        // before, so the earlier colour survives the off state.
        switchOf(DESK).performClick();
        waitUntil("light off", () -> desk.color().equals("00000000"));
        switchOf(DESK).performClick();
        waitUntil("light back on", () -> desk.color().equals("00FF0000"));
    }

    @Test
    public void lockedLightAsksForItsPassword() throws Exception {
        StandInLight.bluetoothOn();
        // With version 96 and a password set, the row's left button gets a refusal instead of a
        // connection.
        StandInLight desk = StandInLight.add(DESK, "Desk").version(96).password("4321").color("10203000");
        launch();
        waitUntil("row", () -> row(DESK) != null);
        row(DESK).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        waitUntil("refusal shown", () -> string(R.string.light_authorize_refuse).equals(rowInfo(DESK)));

        // A three-digit entry for the four-digit password only earns the prompt toast. The correct
        // digits make the row ready, and the stored colour is then read back.
        typePassword(DESK, "432");
        assertEquals(string(R.string.password_import_msg), lastToast());
        typePassword(DESK, "4321");
        waitUntil("light usable", () -> isReady(DESK));
        assertEquals("10203000", equipment.deviceAdapter.getDevice(DESK).getColor());
    }

    @Test
    public void clearsThePasswordThroughAPowerCycle() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk").version(96).password("1111");
        launch();
        waitUntil("row", () -> row(DESK) != null);
        row(DESK).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        waitUntil("refusal shown", () -> string(R.string.light_authorize_refuse).equals(rowInfo(DESK)));
        typePassword(DESK, "1111");
        waitUntil("light usable", () -> isReady(DESK));
        letScanRun();

        // The row's icon asks for confirmation to clear the password, and confirming leaves a
        // progress dialog showing.
        row(DESK).findViewById(R.id.equipment_adapter_item_iv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The clear completes only across a power cycle: the light powers off, the link drops, the
        // light powers on, and then the success toast appears, the progress dialog closes and the
        // light holds no password.
        desk.powerOff();
        waitUntil("link dropped", () -> !desk.connected());
        desk.powerOn();
        waitUntil("password cleared", () -> string(R.string.password_clear_success).equals(lastToast()));
        assertFalse(progress.isShowing());
        assertNull(desk.password());
    }

    @Test
    public void groupsNeedAConnectedLight() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        launch();
        // With no connected light, the groups button shows the group start message and starts no
        // activity; after a connect it opens LightingActivity.
        equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
        assertEquals(string(R.string.group_start_msg), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(equipment).getNextStartedActivity());

        connect(desk);
        equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
        assertEquals(LightingActivity.class.getName(), shadowOf(equipment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensHelp() throws Exception {
        StandInLight.bluetoothOn();
        launch();
        equipment.findViewById(R.id.equipment_top_btn).performClick();
        Intent about = shadowOf(equipment).getNextStartedActivity();
        assertEquals(LightingAboutActivity.class.getName(), about.getComponent().getClassName());
        // Robolectric records started intents without starting them, so the about screen and the
        // help screen are each built from the captured intent.
        LightingAboutActivity aboutScreen = Robolectric.buildActivity(LightingAboutActivity.class, about).setup().get();
        assertEquals("Version:SmartLight 1.0", ((TextView) aboutScreen.findViewById(R.id.about_four_one_right_tv)).getText().toString());

        aboutScreen.findViewById(R.id.lighting_about_five_one_right_tv).performClick();
        Intent help = shadowOf(aboutScreen).getNextStartedActivity();
        ViewFipperActivity helpScreen = Robolectric.buildActivity(ViewFipperActivity.class, help).setup().get();
        android.widget.ViewFlipper pages = (android.widget.ViewFlipper) helpScreen.findViewById(R.id.viewflipper);
        // A swipe from x 600 to x 100 at the same height, a 500-pixel move to the left, takes the
        // flipper from page 0 to page 1.
        helpScreen.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 600, 500, 0));
        helpScreen.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals(1, pages.getDisplayedChild());
        helpScreen.findViewById(R.id.btn_back).performClick();
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        StandInLight.bluetoothOn();
        launch();
        // The first back press only shows the exit toast. No time is advanced before the second
        // press, so it falls inside the two-second window and finishes the screen.
        equipment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(string(R.string.exit), lastToast());
        assertFalse(equipment.isFinishing());
        equipment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(equipment.isFinishing());
    }

    @Test
    public void bluetoothOffAtStartAsksToEnableItAndDecliningCloses() throws Exception {
        // No bluetoothOn call here, so launch finds Bluetooth off and asks for it to be enabled
        // with a startActivityForResult request.
        launch();
        waitUntil("enable request", () -> shadowOf(equipment).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(equipment).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Answering the enable request with RESULT_CANCELED makes the list screen finish.
        shadowOf(equipment).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(equipment.isFinishing());
    }

    @Test
    public void bluetoothTurnedOffDropsTheLightsAndOnScansAgain() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        launch();
        connect(desk);
        StandInLight.bluetoothOff();
        // With Bluetooth off, the link drops and the switch hides, and a rescan only gives the
        // scan error toast.
        waitUntil("link dropped", () -> !desk.connected() && switchOf(DESK).getVisibility() == View.GONE);
        equipment.findViewById(R.id.equipment_bottom_ll_center_btn).performClick();
        assertEquals(string(R.string.light_scan_error), lastToast());

        // Hall is added while Bluetooth is off and is listed after Bluetooth comes back on with no
        // button pressed, so turning it on starts a scan by itself.
        StandInLight.add(HALL, "Hall");
        StandInLight.bluetoothOn();
        waitUntil("scanning again", () -> row(HALL) != null);
    }

    @Test
    public void linkLostWithStatus133IsADrop() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        launch();
        connect(desk);
        // Lost out of range: it is not seen again until it comes back.
        desk.loseLink();
        desk.powerOff();
        // After the drop the light leaves the list, and when it powers on again it is connected
        // with no tap.
        waitUntil("drop heard", () -> !isReady(DESK));
        waitUntil("out of the list", () -> row(DESK) == null);
        desk.powerOn();
        waitUntil("reconnected by itself", () -> isReady(DESK));
    }

    @Test
    public void rowHandedOnToARefusedLightShowsNoSwitch() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        StandInLight.add(HALL, "Hall").version(96).password("9999");
        launch();
        connect(desk);
        waitUntil("row", () -> row(HALL) != null);
        row(HALL).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        waitUntil("refusal shown", () -> string(R.string.light_authorize_refuse).equals(rowInfo(HALL)));
        // The list hands desk's row, with its switch showing, on to hall, as it does on a scroll.
        ListView list = list();
        // getView gets desk's row as convertView for hall's position. The assertion checks that
        // the refused light sets the recycled switch to GONE instead of keeping it VISIBLE.
        View handedOn = list.getAdapter().getView(list.getPositionForView(row(HALL)), row(DESK), list);
        assertEquals(View.GONE, handedOn.findViewById(R.id.equipment_adapter_item_switch_btn).getVisibility());
    }

    @Test
    public void droppedLightReconnectsUnlessItsPasswordFailed() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight desk = StandInLight.add(DESK, "Desk");
        StandInLight hall = StandInLight.add(HALL, "Hall").version(96).password("9999");
        launch();
        connect(desk);
        waitUntil("row", () -> row(HALL) != null);
        row(HALL).findViewById(R.id.equipment_adapter_item_left_btn).performClick();
        waitUntil("refusal shown", () -> string(R.string.light_authorize_refuse).equals(rowInfo(HALL)));
        letScanRun();

        desk.powerOff();
        hall.powerOff();
        // The app hears of both drops, and marks the refused light's password as failed, before
        // the lights come back.
        waitUntil("drops heard", () -> !desk.connected() && !hall.connected() && !isReady(DESK)
                && Cache.getLightPasswordErrorTake(RuntimeEnvironment.getApplication(), HALL));
        desk.powerOn();
        hall.powerOn();
        // Desk reconnects by itself, while hall, whose password failure was recorded in Cache,
        // stays disconnected after powering on.
        waitUntil("reconnected by itself", () -> isReady(DESK));
        assertFalse(hall.connected());
    }
}
