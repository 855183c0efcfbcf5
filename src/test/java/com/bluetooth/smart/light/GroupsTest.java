/*
 * Drives the groups screen that the device list's top-left button opens. The tests cover the
 * all-lights tile, adding, merging, editing, renaming and deleting groups, and check that a
 * group's scene reaches only its own lights. openGroups connects two lights and builds the groups
 * screen from the intent the list started. Saving or deleting finishes the current screen and
 * starts a fresh groups screen, which the tests then assign to groups. Tile 0 is all lights and
 * the last tile is add. Scenes are chosen on the Profiles tab and checked through the lights'
 * colours.
 */
package com.bluetooth.smart.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.LightingDetailsActivity;
import com.bluetooth.smart.light.activity.LightingGroupListActivity;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.bluetooth.smart.light.stub.StandInLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Light groups, opened with the list's top-left button: J20 to J23.
 */
public class GroupsTest extends LauncherTestBase {
    private static final String DESK = "AA:00:00:00:00:01";
    private static final String HALL = "AA:00:00:00:00:02";
    /**
     * Set by openGroups in each test. groups is reassigned whenever a save or delete reopens the
     * groups screen, so the finished screen is no longer read.
     */
    private StandInLight desk;
    private StandInLight hall;
    private LightingActivity groups;

    /** Two connected lights, then the groups button. */
    private void openGroups() throws Exception {
        StandInLight.bluetoothOn();
        desk = StandInLight.add(DESK, "Desk");
        hall = StandInLight.add(HALL, "Hall");
        launch();
        connect(desk);
        connect(hall);
        equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
        groups = Robolectric.buildActivity(LightingActivity.class, shadowOf(equipment).getNextStartedActivity()).setup().get();
    }

    private GridView grid() {
        GridView grid = (GridView) groups.findViewById(R.id.lighting_bottom_gridview);
        // The grid is laid out again at 1600 before every read, because getChildAt returns only
        // views that layout has created.
        layOut(grid, 1600);
        return grid;
    }

    private String tileTitle(int position) {
        return text(grid().getChildAt(position), R.id.lighting_adapter_tv);
    }

    private void tapTile(int position) {
        GridView grid = grid();
        // Passes the tile's view with its position as both position and id, the values the grid's
        // click listener receives.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Builds the activity that the screen last started, using the class named in its intent.
        // It returns null when nothing was started, which lets the tests check that a tap opened
        // nothing.
        return intent == null ? null : Robolectric.buildActivity(this.<Activity>componentClass(intent), intent).setup().get();
    }

    /** Opens the add tile, selects the lights, types the name and saves; returns the details screen. */
    private LightingDetailsActivity addGroup(String name, String... addresses) {
        // The last tile is the add entry, so its index is the child count minus one.
        tapTile(grid().getChildCount() - 1);
        LightingDetailsActivity details = (LightingDetailsActivity) next(groups);
        selectLights((ListView) details.findViewById(R.id.lighting_bottom_listview), R.id.lighting_details_adapter_ll_tv, addresses);
        ((EditText) details.findViewById(R.id.lighting_addzu_ll_et)).setText(name);
        details.findViewById(R.id.lighting_details_top_right_btn).performClick();
        if (details.isFinishing()) {
            // Saving opens the groups screen anew.
            groups = (LightingActivity) next(details);
        }
        // When validation fails, the details screen stays open and groups is left unchanged; the
        // caller checks isFinishing on the returned screen.
        return details;
    }

    /** Taps the select button of each named light's row. */
    private void selectLights(ListView rows, int nameId, String... names) {
        // Rows are matched by their name text, not by address. Every row whose text equals a given
        // name is tapped, so a name listed twice toggles its row twice.
        layOut(rows, 1600);
        for (String name : names) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (name.equals(text(rows.getChildAt(i), nameId))) {
                    rows.getChildAt(i).findViewById(R.id.lighting_details_adapter_iv).performClick();
                }
            }
        }
    }

    /** A long press on a tile, as a finger does it. */
    private void longPress(int position) {
        GridView grid = grid();
        View tile = grid.getChildAt(position);
        // Touches the centre of the tile, in the grid's coordinates.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper past the tap timeout plus the long-press timeout, with 100 ms
        // to spare, so the long press fires before ACTION_UP arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down time, so both events form one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void allLightsControlsEveryConnectedLight() throws Exception {
        openGroups();
        // With no group saved there are just two tiles: all lights, then add.
        assertEquals(string(R.string.light_all), tileTitle(0));
        assertEquals(string(R.string.group_add), tileTitle(1));
        tapTile(0);
        show(shadowOf(groups).getNextStartedActivity());
        Activity scenes = switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles");
        scenes.findViewById(R.id.Dining_imageView).performClick();
        // One scene on the all-lights tile gives both connected lights the same colour, F6DF0000.
        waitUntil("both lights dining", () -> desk.color().equals("F6DF0000") && hall.color().equals("F6DF0000"));
    }

    @Test
    public void addedGroupControlsOnlyItsLights() throws Exception {
        // The databases folder may be there before the database is.
        new File(DATA_DIR + "/databases").mkdirs();
        openGroups();
        tapTile(1);
        LightingDetailsActivity details = (LightingDetailsActivity) next(groups);
        // Saving with no light selected gives the no-light toast and keeps the screen open; with a
        // light but an empty name, it gives the name error.
        details.findViewById(R.id.lighting_details_top_right_btn).performClick();
        assertEquals(string(R.string.group_add_error_not_light), lastToast());
        assertFalse(details.isFinishing());

        assertFalse(addGroup("", "Desk").isFinishing());
        assertEquals(string(R.string.group_add_error_not_name), lastToast());
        addGroup("Study", "Desk");
        assertEquals("Study", tileTitle(1));
        assertEquals(string(R.string.group_add), tileTitle(2));
        // The group is read back from the database by its name; its first light entry has _Id 1.
        assertEquals(1, SQLiteDataController.selectLightList("Study").get(0).get_Id());
        // The add tile's view, handed on to the group as the grid does on a scroll.
        GridView grid = grid();
        // getView for position 1 gets position 2's add view as convertView. The assertion checks
        // that the reused view shows the group image R.drawable.dengzuone.
        View tile = grid.getAdapter().getView(1, grid.getAdapter().getView(2, null, grid), grid);
        assertEquals(R.drawable.dengzuone,
                shadowOf(((ImageView) tile.findViewById(R.id.lighting_adapter_hd_iv)).getDrawable()).getCreatedFromResId());

        tapTile(1);
        show(shadowOf(groups).getNextStartedActivity());
        Activity scenes = switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles");
        scenes.findViewById(R.id.Reading_imageView).performClick();
        // Only desk takes the reading colour; hall stays at FFFFFFFF.
        waitUntil("desk reading", () -> desk.color().equals("000000FF"));
        assertEquals("FFFFFFFF", hall.color());
    }

    @Test
    public void nameSavedTwiceMakesOneGroupOfBothLights() throws Exception {
        openGroups();
        // The second save under the same name adds hall to the Lounge group instead of making a
        // second tile, so the add tile stays at position 2.
        addGroup("Lounge", "Desk");
        addGroup("Lounge", "Hall");
        assertEquals("Lounge", tileTitle(1));
        assertEquals(string(R.string.group_add), tileTitle(2));
        tapTile(1);
        show(shadowOf(groups).getNextStartedActivity());
        switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles").findViewById(R.id.Dining_imageView).performClick();
        waitUntil("both lounge lights dining", () -> desk.color().equals("F6DF0000") && hall.color().equals("F6DF0000"));
    }

    @Test
    public void editModeRenamesChangesAndDeletesAGroup() throws Exception {
        openGroups();
        addGroup("Study", "Desk");
        groups.findViewById(R.id.lighting_top_right_btn).performClick();
        // In edit mode the all-lights tile only gives the cannot-edit toast and opens nothing.
        tapTile(0);
        assertEquals(string(R.string.group_add_error_edit_all), lastToast());
        assertNull(shadowOf(groups).getNextStartedActivity());

        groups.findViewById(R.id.lighting_top_right_btn).performClick();
        tapTile(1);
        LightingGroupListActivity edit = (LightingGroupListActivity) next(groups);
        EditText name = (EditText) edit.findViewById(R.id.lighting_addzu_ll_et);
        assertEquals("Study", name.getText().toString());
        // Tapping both rows toggles them: desk, already in the group, is taken out and hall is put
        // in, as the later colours show.
        selectLights((ListView) edit.findViewById(R.id.lighting_group_list_bottom_listview), R.id.lighting_details_adapter_ll_tv, "Desk", "Hall");
        name.setText("Hall only");
        edit.findViewById(R.id.lighting_group_list_top_right_btn).performClick();
        groups = (LightingActivity) next(edit);
        assertEquals("Hall only", tileTitle(1));
        tapTile(1);
        show(shadowOf(groups).getNextStartedActivity());
        switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles").findViewById(R.id.Movie_mode_imageView).performClick();
        // Only hall takes the movie colour CF1AFF00; desk stays at FFFFFFFF.
        waitUntil("hall movie", () -> hall.color().equals("CF1AFF00"));
        assertEquals("FFFFFFFF", desk.color());

        groups.findViewById(R.id.lighting_top_right_btn).performClick();
        tapTile(1);
        edit = (LightingGroupListActivity) next(groups);
        // Delete asks for confirmation first. Confirming finishes the edit screen and reopens the
        // groups screen, where the add tile is back at position 1.
        edit.findViewById(R.id.lighting_group_list_four_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.group_del_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        groups = (LightingActivity) next(edit);
        assertEquals(string(R.string.group_add), tileTitle(1));
    }

    @Test
    public void longPressRenamesAGroupAndItsLights() throws Exception {
        openGroups();
        longPress(1);
        // While tile 1 is still the add tile, a long press opens no dialog.
        assertNull("the add tile has nothing to rename", ShadowAlertDialog.getLatestAlertDialog());
        addGroup("Study", "Desk");
        longPress(1);
        // On a group, the long press starts no activity and opens a rename dialog whose view is
        // the EditText itself.
        assertNull(shadowOf(groups).getNextStartedActivity());
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        input.setText("Office");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Office", tileTitle(1));
        // The old name is free again.
        addGroup("Study", "Hall");
        // Office keeps tile 1 and the new Study takes tile 2.
        assertEquals("Study", tileTitle(2));

        tapTile(1);
        show(shadowOf(groups).getNextStartedActivity());
        switchTab(R.id.divict_setting_bottom_profiles_iv, "Profiles").findViewById(R.id.Dining_imageView).performClick();
        // Dining still reaches desk, so the group's lights moved with the new name.
        waitUntil("office's light dining", () -> desk.color().equals("F6DF0000"));
    }

    @Test
    public void addScreenListsAndSelectsMoreThanTwentyLights() throws Exception {
        StandInLight.bluetoothOn();
        StandInLight first = StandInLight.add(DESK, "Desk");
        // Adds 21 more lights, at addresses ending 01:02 to 01:22, making 22 in all.
        for (int i = 2; i <= 22; i++) StandInLight.add(String.format("AA:00:00:00:01:%02d", i), "Light " + i);
        launch();
        waitUntil("22 lights listed", () -> list().getAdapter().getCount() == 22);
        // Scrolled to desk's row.
        list().setSelection(equipment.deviceAdapter.getDevices().indexOf(equipment.deviceAdapter.getDevice(DESK)));
        connect(first);
        equipment.findViewById(R.id.equipment_top_brack_btn).performClick();
        groups = Robolectric.buildActivity(LightingActivity.class, shadowOf(equipment).getNextStartedActivity()).setup().get();
        tapTile(1);
        ListView rows = (ListView) next(groups).findViewById(R.id.lighting_bottom_listview);
        // Position 21 is the last of the 22 rows. getView builds it directly because layout may
        // not reach that far down the list.
        View row = rows.getAdapter().getView(21, null, rows);
        row.findViewById(R.id.lighting_details_adapter_iv).performClick();
        // addGroupLightList is a static list on LightingActivity, and one tap adds one light to
        // it.
        assertEquals(1, LightingActivity.addGroupLightList.size());
        assertEquals(R.drawable.cvb_kong_down, shadowOf(row.findViewById(R.id.lighting_details_adapter_iv).getBackground()).getCreatedFromResId());
        // The selected row's view, handed on to an unselected light.
        rows.getAdapter().getView(0, row, rows);
        // Reusing the selected row's view for row 0, an unselected light, sets the button back to
        // the unselected background.
        assertEquals(R.drawable.cvb_kong, shadowOf(row.findViewById(R.id.lighting_details_adapter_iv).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unreadableDatabaseLeavesTheAllLightsTile() throws Exception {
        // A directory where the database file should be makes the database unreadable. The grid
        // then keeps only the all-lights tile, with no add tile.
        new File(DATA_DIR + "/databases/smarthome.db").mkdirs();
        openGroups();
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(string(R.string.light_all), tileTitle(0));
    }
}
