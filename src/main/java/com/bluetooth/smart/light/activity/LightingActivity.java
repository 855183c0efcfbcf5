/*
 * Shows the stored lighting groups in a grid and sends taps to the screens that control, create or
 * edit a group. onResume reloads groups from SQLiteDataController and sets a fresh
 * LightingAdapter, and refreshData repeats that after a rename made from the long-press dialog.
 * The top-right button flips the static isEditing flag, and onItemClick reads it to choose between
 * opening a group's control screen and its edit screen. The static fields carry the chosen group
 * and the lights picked for a new or edited group to the activities opened from here, so
 * onItemClick empties addGroupLightList before it navigates.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.adapter.LightingAdapter;
import com.bluetooth.smart.light.bean.Group;
import com.bluetooth.smart.light.bean.Light;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.bluetooth.smart.light.widget.CWD_EditGroupDialog;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

import java.util.ArrayList;
import java.util.List;

public class LightingActivity extends Activity implements AdapterView.OnItemClickListener {

    private String TAG = LightingActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate so the anonymous listeners can start activities and build
     * adapters with it.
     */
    private Context context;
    /**
     * Groups read from the database. Its size is also the grid position that both click handlers
     * treat as the add tile.
     */
    private List<Group> groupList;

    /**
     * Name resolved by the last onItemClick. It becomes selectedGroupName or the extra passed to
     * the edit screen.
     */
    private String groupName;
    private LightingAdapter lightingAdapter;

    private RelativeLayout leftLayout;
    private Button topRightButton;
    private GridView gridView;

    private Intent intent;
    /**
     * Lights of the group being renamed. The rename dialog uses its size as the number of
     * updateLight calls.
     */
    public static List<Light> groupLights;

    /**
     * 选中的组名
     */
    public static String selectedGroupName = "";
    /**
     * Shared edit-mode flag. Within this class only the top-right button's handler changes it, and
     * onItemClick clicks that button in code to leave edit mode.
     */
    public static boolean isEditing = false;

    /**
     * Lights chosen for the group being created or edited. LightingDetailsActivity and
     * LightingGroupListActivity read it when saving, and onItemClick empties it before opening
     * either screen.
     */
    public static List<LightObject> addGroupLightList = new ArrayList<>();

    /**
     * A null result is only logged; groupLights is left untouched.
     */
    private void loadLightList(String groupName) {
        List<Light> lightList = SQLiteDataController.selectLightList(groupName);
        if (lightList == null) {
            Log.i("getLightData", "数据库中没有数据");
        } else {
            Log.i("getLightData", "数据库中getLightList有数据");
            groupLights = lightList;
        }

    }

    /**
     * Replaces groupList with a fresh database read. It runs before each adapter rebuild so the
     * grid and the position checks in the click handlers use the same list.
     */
    public void getData() {
        groupList = SQLiteDataController.selectGroupList();
        System.out.println("getGroupList" + groupList.size());
    }

    /**
     * Only logs. Results from started activities are not read here, because onResume reloads the
     * grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lighting_activity);
        context = this;
        // Registers this activity in the shared Cache list. onDestroy removes it again, so the two
        // calls must stay paired.
        Cache.activityList.add(this);
        // Stays empty until onResume runs getData and replaces it.
        groupList = new ArrayList<Group>();
        // 加载左边LL
        leftLayout = (RelativeLayout) findViewById(R.id.lighting_one_left_rl);
        topRightButton = (Button) findViewById(R.id.lighting_top_right_btn);
        // Opens the Equipment screen without finishing this one.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent = new Intent();
                intent.setClass(context, Equipment.class);
                startActivity(intent);
            }
        });
        // 加载gridView
        gridView = (GridView) findViewById(R.id.lighting_bottom_gridview);
        gridView.setOnItemClickListener(this);

        // A long press offers a rename dialog for the pressed group cell.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {
                // The add tile has no group to rename.
                if (position == groupList.size()) {
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LightingActivity.this);
                builder.setTitle("Update the group name");
                final EditText editText = new EditText(LightingActivity.this);
                builder.setView(editText);
                // Runs only on confirm. position is final, so the dialog still targets the cell
                // that was pressed.
                builder.setPositiveButton(R.string.queren,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Editable newName = editText.getText();

                                // Loads the lights under the old name before the rename, while
                                // groupList still holds that name. refreshData replaces groupList
                                // afterwards.
                                loadLightList(groupList.get(position).getGroupName());

                                // An empty entry closes the dialog with no change. Otherwise the
                                // group row is renamed first, and then updateLight runs once per
                                // loaded light with the new and old names.
                                if (newName.toString().length() > 0) {


                                    //更新分组名称
                                    SQLiteDataController.updateGroupName(groupList.get(position).getGroupName(), newName.toString());
                                    //更新分组内的灯
                                    for (int i = 0; i < groupLights.size(); i++) {
                                        Log.i("groupLights.size()", groupLights.size() + "");
                                        SQLiteDataController.updateLight(newName.toString(), groupList.get(position).getGroupName()
                                        );
                                    }
                                    // Rebuilds the grid from the database so the cell shows the
                                    // new name.
                                    refreshData();
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.show();
                return true;
            }
        });

        topRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches notify the adapter, so every cell is redrawn for the new mode.
                if (isEditing) {
                    isEditing = false;
                    lightingAdapter.notifyDataSetChanged();
                } else {
                    isEditing = true;
                    lightingAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        Cache.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Resolves the tapped cell to a group name and empties addGroupLightList. Then, by position
     * and edit mode, it opens the all-lights control, the add-group flow, a group's edit flow or
     * the group's control screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 and the add tile both resolve to the all-lights string, and other cells index
        // groupList directly. With three groups, positions 1 and 2 give groupList.get(1) and
        // get(2), and position 3 is the add tile.
        if (position == 0 || position == groupList.size()) {
            groupName = getString(R.string.light_all);
        } else {
            groupName = groupList.get(position).getGroupName();
        }

        System.out.println(" LightingActivity groupName:" + groupName);

        // A null or empty name skips everything, including the clear of addGroupLightList.
        if (null != groupName && !groupName.equals("")) {
            addGroupLightList.clear();

            if (position == 0) {
                // The "all lights" cell cannot be edited. performClick toggles isEditing back to
                // false before the error toast.
                if (isEditing) {
                    topRightButton.performClick();
                    Toast.makeText(LightingActivity.this, R.string.group_add_error_edit_all, 2000).show();
                } else {
                    // Sets isGroup, clears the single selected light and stores the name in
                    // selectedGroupName before opening DeviceMainSettingActivity. Ordinary group
                    // cells repeat the same steps below.
                    Equipment.isGroup = true;
                    Equipment.selectLightObject = null;
                    selectedGroupName = groupName;
                    intent = new Intent(LightingActivity.this, DeviceMainSettingActivity.class);
                    context.startActivity(intent);
                }
            } else if (position == groupList.size()) {
                // CWD builds get an in-place add dialog. Other builds open
                // LightingDetailsActivity, which saves from the now empty addGroupLightList.
                if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
                    CWD_EditGroupDialog dialog = new CWD_EditGroupDialog(LightingActivity.this);
                    dialog.setIsAddGroup(true);
                    dialog.show();
                } else {
                    intent = new Intent(LightingActivity.this, LightingDetailsActivity.class);
                    startActivity(intent);
                }
            } else {
                // In edit mode the tap first leaves edit mode and then opens the editor for this
                // group. LightingGroupListActivity requires the groupName extra.
                if (isEditing) {
                    topRightButton.performClick();
                    if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
                        CWD_EditGroupDialog dialog = new CWD_EditGroupDialog(LightingActivity.this);
                        dialog.setGroupName(groupName);
                        dialog.show();
                    } else {
                        intent = new Intent(
                                LightingActivity.this, LightingGroupListActivity.class);
                        intent.putExtra("groupName", groupName);
                        startActivity(intent);
                    }
                } else {
                    Equipment.isGroup = true;
                    Equipment.selectLightObject = null;
                    selectedGroupName = groupName;
                    intent = new Intent(LightingActivity.this, DeviceMainSettingActivity.class);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    /**
     * Reloads groups and sets a new adapter each time the screen comes back, so groups added,
     * renamed or deleted on other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        getData();
        lightingAdapter = new LightingAdapter(context, groupList);
        gridView.setAdapter(lightingAdapter);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Same rebuild as onResume. It is used after the rename dialog changes the database while the
     * screen stays visible.
     */
    public void refreshData() {
        getData();
        lightingAdapter = new LightingAdapter(context, groupList);
        lightingAdapter.notifyDataSetChanged();
        gridView.setAdapter(lightingAdapter);
    }
}
