/*
 * Dialog for adding or editing a light group, filling the width and 70% of the display height. The
 * list starts on the shared LightingGroupListActivity.groupLights; setGroupName loads the named
 * group into that list, shows it and appends it to LightingActivity.addGroupLightList.
 * setIsAddGroup(true) switches the list to every device from Equipment.deviceAdapter, all
 * deselected, and hides the delete button.
 */
package com.bluetooth.smart.light.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.activity.LightingGroupListActivity;
import com.bluetooth.smart.light.adapter.LightingGroupListAdapter;
import com.smart.light.core.model.LightObject;

import java.util.ArrayList;

public class CWD_EditGroupDialog extends Dialog implements android.view.View.OnClickListener {
	
	class PageItem {
		TextView titleText;
		ListView listView;
		EditText nameEdit;
		Button saveButton;
		Button cancelButton;
		Button deleteButton;
	}
	
	private Context context;
	private PageItem pageItem;
	private View contentView;
	private LightingGroupListAdapter adapter;
	private String groupName;
	private boolean isAddGroup;

	public CWD_EditGroupDialog(Context context) {
		super(context, R.style.timerDialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		pageItem = new PageItem();
		
		adapter = new LightingGroupListAdapter(this.context, LightingGroupListActivity.groupLights);
		pageItem.listView.setAdapter(adapter);
		
		pageItem.saveButton.setOnClickListener(this);
		pageItem.cancelButton.setOnClickListener(this);
		pageItem.deleteButton.setOnClickListener(this);
		
		// The context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) context;
		Display currDisplay = activity.getWindowManager().getDefaultDisplay();
		final int dialogWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		// E.g. a display 1920 px high gives a dialog 1344 px high.
		final int dialogHeight = (int) (currDisplay.getHeight() * 0.7);
		
		setContentView(contentView,
				new android.view.ViewGroup.LayoutParams(dialogWidth, dialogHeight));
	}
	
	public void setGroupName(String name) {
		groupName = name;
		// An empty name skips loading, so nothing is shown or added; a null name throws
		// NullPointerException here.
		if (!groupName.equals("")) {
			pageItem.nameEdit.setText(groupName);
			LightingGroupListActivity.getLightData(groupName);
			adapter.setLightList(LightingGroupListActivity.groupLights);
			// addAll appends, so calling this twice adds the group's lights to addGroupLightList
			// twice.
			LightingActivity.addGroupLightList.addAll(
					LightingGroupListActivity.groupLights);
		}
	}
	
	public void setIsAddGroup(boolean isAdd) {
		isAddGroup = isAdd;
		if (isAddGroup) {
			pageItem.titleText.setText(R.string.group_add);

			ArrayList<LightObject> lightList = Equipment.deviceAdapter
					.getDevices();
			
			for (int i = 0; i < lightList.size(); i++) {
				// isSelect is cleared on each LightObject from getDevices before the new adapter
				// is built, so the add view starts with nothing checked.
				lightList.get(i).isSelect = false;
			}
			adapter = new LightingGroupListAdapter(context, lightList);
			pageItem.listView.setAdapter(adapter);			
			pageItem.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		default:
			break;
		}
	}

}
