/*
 * Lists lights with a select button on each row so the user can pick lights for a new group.
 * Selection is kept in selectedFlags by position and mirrored into the static
 * LightingActivity.addGroupLightList on each tap. The row name comes from the cache, given the
 * Bluetooth device's address and its own name.
 */
package com.bluetooth.smart.light.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.activity.Equipment;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;

import java.util.ArrayList;

public class LightingDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater ;
	private ArrayList<LightObject> devices;
	private Context context;
	/**
	 * One flag per row position: 0 is not selected and 1 is selected. The flags follow the
	 * position, not the light.
	 */
	private int[] selectedFlags = null;

	public static class ViewHolder{
		Button selectButton;
		TextView nameText;
		TextView addressText;
	}

	public LightingDetailsAdapter(Context context, ArrayList<LightObject> devices) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.devices = devices;
		// Sized from the list as it is at construction.
		this.selectedFlags = new int[devices == null ? 0 : devices.size()];
	}

	@Override
	public int getCount() {
		return (devices==null||devices.size()==0)?0:devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lighting_details_adapter_item, null);
			holder.selectButton = (Button) convertView.findViewById(R.id.lighting_details_adapter_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.lighting_details_adapter_ll_tv);
			holder.addressText = (TextView) convertView.findViewById(R.id.lighting_address_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//绑定控件的数据
		BluetoothDevice bluetoothDevice = devices.get(position).bluetoothDevice;
		// Cache.getLightName gets the address and the device's own name, and the row shows what it
		// returns.
		holder.nameText.setText(Cache.getLightName(context,bluetoothDevice.getAddress(),bluetoothDevice.getName()));
		// The button image is restored from the flag on every bind, because a recycled row may
		// still show another row's image.
		holder.selectButton.setBackgroundResource(selectedFlags[position] == 1 ? R.drawable.cvb_kong_down : R.drawable.cvb_kong);

		holder.selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The light to add or remove is taken from Equipment.deviceAdapter at this row's
				// position, not from this adapter's list; the flag and the button image flip
				// together with the list change.
				LightObject light = Equipment.deviceAdapter.getDevice(position);
				if(selectedFlags[position]==0){//当前是未选中状态
					LightingActivity.addGroupLightList.add(light);
					v.setBackgroundResource(R.drawable.cvb_kong_down);
					selectedFlags[position] = 1;//当前变成选中状态
				}else{//当前是选中状态
					LightingActivity.addGroupLightList.remove(light);
					selectedFlags[position] = 0;//当前变成未选中状态
					v.setBackgroundResource(R.drawable.cvb_kong);
				}
			}
		});

		return convertView;
	}

}
