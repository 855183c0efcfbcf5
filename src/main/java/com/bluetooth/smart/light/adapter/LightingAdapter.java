/*
 * Shows light groups as rows, with a fixed first row for all lights and a last row for adding a
 * group, styled by edit mode and by the product customization. The row count is the group count
 * plus one, or one when there are no groups. getView fills the shared holder field, sets the
 * header image and title by position, then changes images for the editing state. It reads the
 * static LightingActivity.isEditing and DefaultValue.CURR_CUSTOM on every bind, so a change to
 * either shows only after the rows are bound again.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.activity.LightingActivity;
import com.bluetooth.smart.light.bean.Group;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;

import java.io.FileOutputStream;
import java.util.List;

public class LightingAdapter extends BaseAdapter {
	private Context context;
	private List<Group> groups;
	private LayoutInflater inflater; 
	
	private FileOutputStream outputStream = null;
	/**
	 * Holder of the row being bound; getView overwrites it at the start of each call.
	 */
	ViewHolder currentHolder  = null;
	
	private LightingActivity activity ;
	public static String groupName ;
	
	public static class ViewHolder {
		RelativeLayout layout;
		ImageView headerImage;
		Button selectButton;
		TextView titleText;
		FrameLayout frame;	
	}
	
	public LightingAdapter(Context context, List<Group> groups) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		// The cast means the context must be a LightingActivity, or construction throws
		// ClassCastException.
		activity = (LightingActivity) context ;
	}
	
	@Override
	public int getCount() {
		// Example: three groups give 4 rows, positions 0 to 3; null or empty groups give only the
		// all-lights row.
		return (groups==null||groups.size()==0)?1:groups.size()+1;
	}
	
	@Override
	public Object getItem(int position) {
		// Rows are located by position alone; getItem and getItemId return 0 for every position.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		int count = getCount() ;
		
		System.out.println(" postion "+position);
		System.out.println("  getCount "+count);
		
		if(convertView==null)
		{
			currentHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lighting_adapter_item, null);
			currentHolder.layout = (RelativeLayout) convertView.findViewById(R.id.lighting_adapter_rl);
			currentHolder.frame = (FrameLayout) convertView.findViewById(R.id.lighting_adapter_fl);
			currentHolder.headerImage = (ImageView) convertView.findViewById(R.id.lighting_adapter_hd_iv);
			currentHolder.selectButton = (Button) convertView.findViewById(R.id.lighting_adapter_select_btn);
			currentHolder.titleText = (TextView) convertView.findViewById(R.id.lighting_adapter_tv);
			convertView.setTag(currentHolder);
		}else{
			currentHolder = (ViewHolder) convertView.getTag();
		}
		
		//设置标头图片和标题文本
		if(position==0){
			currentHolder.headerImage.setImageResource(R.drawable.dengxuanz_all);
			currentHolder.titleText.setText(R.string.light_all);
		}else {
			// For a position below groups.size() the title is the name of groups.get(position);
			// the row at groups.size() is the add row.
			if(position < groups.size()){
				currentHolder.headerImage.setImageResource(R.drawable.dengzuone);
				currentHolder.titleText.setText(groups.get(position).getGroupName().toString());
			}
			if(position == groups.size()){
				currentHolder.headerImage.setImageResource(R.drawable.jiahao);
				currentHolder.titleText.setText(R.string.group_add);
			}
		}
		
		// In edit mode the all-lights row keeps its image. CWD swaps the header images, and other
		// customizations give group rows a select-button background and clear it on the add row.
		if(LightingActivity.isEditing){//编辑状态
			if(position>0){
				if(DefaultValue.CURR_CUSTOM == CustomType.CWD){
					currentHolder.headerImage.setImageResource(R.drawable.dengxuanz_down);
					if(position == groups.size()){
						currentHolder.headerImage.setImageResource(R.drawable.jiahao_down);
					}
				}else{
					currentHolder.selectButton.setBackgroundResource(R.drawable.quandian_huang);
					if(position == groups.size()){
						currentHolder.selectButton.setBackgroundResource(R.drawable.wu);
					}
				}
			}
		}else{//非编辑状态
			// Outside edit mode CWD resets group headers to the empty variant and keeps the plus
			// on the add row, while other customizations clear every select button.
			if(DefaultValue.CURR_CUSTOM == CustomType.CWD){
				if(position>0){
					currentHolder.headerImage.setImageResource(R.drawable.dengxuanz_empty);
					if(position == groups.size()){
						currentHolder.headerImage.setImageResource(R.drawable.jiahao);
					}
				}
			}else{
				currentHolder.selectButton.setBackgroundResource(R.drawable.wu);
			}
		}
		return convertView;
	}
}
