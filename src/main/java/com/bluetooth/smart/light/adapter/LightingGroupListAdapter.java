/*
 * Lists lights with a select button on each row, storing the selection in each LightObject's
 * isSelect field, so it survives row recycling and stays with the light object. Tapping a row
 * flips isSelect and adds the light to the static LightingActivity.addGroupLightList when it is
 * missing. The button images and the name color depend on whether the customization is CWD.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

import java.util.List;

public class LightingGroupListAdapter extends BaseAdapter {

	private List<LightObject> lights ;
	private LayoutInflater inflater ;
	private Context context;

	public static class ViewHolder{
		Button selectButton;
		TextView nameText;
	}

	public LightingGroupListAdapter(Context context, List<LightObject> lights){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lights = lights;
	}

	@Override
	public int getCount() {
		return (lights==null||lights.size()==0)?0:lights.size();
	}

	@Override
	public Object getItem(int position) {
		return lights.get(position);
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
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//设置显示内容
		LightObject item = lights.get(position);
		// The name comes from the cache, given the address and the device's own name.
		holder.nameText.setText(Cache.getLightName(context, item.getAddress(), item.getDeviceName()));
		// Only CWD sets the name color and uses the profile images.
		if(DefaultValue.CURR_CUSTOM == CustomType.CWD){
			holder.nameText.setTextColor(context.getResources().getColor(R.color.equipment_list_item_name));
			holder.selectButton.setBackgroundResource(item.isSelect?R.drawable.profiles_quan_down:R.drawable.profiles_quan);
		}else{
			holder.selectButton.setBackgroundResource(item.isSelect?R.drawable.cvb_kong_down:R.drawable.cvb_kong);
		}

		// The position goes into the button's tag and the listener reads it back on click, so the
		// index follows the row's latest bind.
		holder.selectButton.setTag(position);//绑定数据
		holder.selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();//与v控件绑定时的数据中进行获取数据
				LightObject item = lights.get(index);
				if(item.isSelect){
					item.isSelect = false;
					v.setBackgroundResource(R.drawable.cvb_kong);
				}else{
					item.isSelect = true;
					v.setBackgroundResource(R.drawable.cvb_kong_down);
				}
				// A light is added when missing, and this class does not remove it when it is
				// deselected, so the list can hold deselected lights.
				if(!LightingActivity.addGroupLightList.contains(item)){
					LightingActivity.addGroupLightList.add(item);
				}
				// The final image follows isSelect and the customization and overrides the one set
				// just above.
				if(DefaultValue.CURR_CUSTOM == CustomType.CWD){
					v.setBackgroundResource(item.isSelect?R.drawable.profiles_quan_down:R.drawable.profiles_quan);
				}else{
					v.setBackgroundResource(item.isSelect?R.drawable.cvb_kong_down:R.drawable.cvb_kong);
				}
			}
		});

		return convertView;
	}

	/**
	 * The view shows the new list only after notifyDataSetChanged is called on this adapter.
	 */
	public void setLightList(List<LightObject> lightList) {
		this.lights = lightList;
	}

}
