/*
 * Shows the timers of one device address in a list adapter, loading them through initList from
 * SQLiteDataController or from a list the caller supplies. getView reuses row views through a
 * PageItem holder kept in each view's tag, then fills in the time, the on/off action with an
 * optional fade prefix, and the selected weekdays. Tapping a row's run switch flips that timer's
 * isRun flag, swaps the icon, hands the timer to SQLiteDataController.updateDeviceTimer, and
 * reports the new run state to the listener set with setLightChangeListener.
 */
package com.bluetooth.smart.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.smart.light.core.interfaces.LightChangeListener;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.symbol.LightState;

import java.util.ArrayList;

public class TimerAdapter extends BaseAdapter{

	public static final String TAG = TimerAdapter.class.getSimpleName();

	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class PageItem {
		TextView timeText;
		TextView timeExtText;
		TextView dateText;
		TextView stateText;
		ImageView runSwitch;
	}

	private LayoutInflater inflater;
	/**
	 * initList(ArrayList) stores the caller's list itself, not a copy, so later changes to that
	 * list show up here after notifyDataSetChanged.
	 */
	private ArrayList<TimerObject> timers;
	private Context context;
	private String deviceAddress;
	
	private LightChangeListener changeListener;

	public TimerAdapter(Context context, String deviceAddress) {
		this.context = context;
		this.deviceAddress = deviceAddress;
		
		inflater = LayoutInflater.from(context);
		timers = new ArrayList<TimerObject>();
	}

	@Override
	public int getCount() {
		return timers.size();
	}

	@Override
	public TimerObject getItem(int position) {
		return timers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the row slot, not the timer, across
		// reloads.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		PageItem pageHolder = null;
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// holder is read back from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.device_setting_timer_item, null);
			pageHolder = new PageItem();

			pageHolder.timeText = (TextView) view.findViewById(R.id.timeText);
			pageHolder.timeExtText = (TextView) view.findViewById(R.id.timeExtText);
			pageHolder.dateText = (TextView) view.findViewById(R.id.dateText);
			pageHolder.stateText = (TextView) view.findViewById(R.id.stateText);
			pageHolder.runSwitch = (ImageView) view.findViewById(R.id.isRunBut);

			view.setTag(pageHolder);
		} else {
			pageHolder = (PageItem) view.getTag();
		}

		TimerObject timer = getItem(position);
		pageHolder.timeText.setText(timer.getTime());
		
		pageHolder.runSwitch.setImageResource(timer.isRun ? R.drawable.settings_on : R.drawable.settings_off);
		
		StringBuilder builder = new StringBuilder();
		// A positive delay puts the fade label first; for example, delayed 5 with state ON shows
		// the fade text, a comma, then the light-on text.
		if(timer.delayed > 0) {
			builder.append(context.getString(R.string.fade) + ",");
		}
		builder.append(context.getString(timer.state == LightState.ON ? R.string.light_on : R.string.light_off));
		pageHolder.stateText.setText(builder);
		
		// Index 0 maps to Sunday through index 6 to Saturday, and the selected days are joined
		// with commas; for example, true at 1 and 3 gives the Monday and Wednesday labels.
		if(timer.week != null) {
			StringBuilder weekTime = new StringBuilder();
			for(int i=0;i<timer.week.length;i++) {
				if(timer.week[i]) {
					if(weekTime.length() > 0) {
						weekTime.append(",");
					}
					switch(i) {
					case 0:
						weekTime.append(context.getString(R.string.week_sun));
						break;
					case 1:
						weekTime.append(context.getString(R.string.week_mon));
						break;
					case 2:
						weekTime.append(context.getString(R.string.week_tue));
						break;
					case 3:
						weekTime.append(context.getString(R.string.week_wed));
						break;
					case 4:
						weekTime.append(context.getString(R.string.week_thu));
						break;
					case 5:
						weekTime.append(context.getString(R.string.week_fri));
						break;
					case 6:
						weekTime.append(context.getString(R.string.week_sat));
						break;
					}
				}
			}
			pageHolder.dateText.setText(weekTime.toString());
		}
		
		// The listener is set again on every bind, so a recycled switch acts on its current
		// position and not on the row it showed before.
		pageHolder.runSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TimerObject itemObject = getItem(position);
				itemObject.isRun = !itemObject.isRun;
				
				((ImageView)view).setImageResource(itemObject.isRun ? R.drawable.settings_on : R.drawable.settings_off);
				SQLiteDataController.updateDeviceTimer(itemObject);
				
				if(changeListener != null) {
					// The listener receives the new run flag mapped to ON or OFF, not the timer's
					// own light state.
					changeListener.change(itemObject.isRun ? LightState.ON : LightState.OFF);
				}
			}
		});
		
		return view;
	}

	public void initList() {
		initList(SQLiteDataController.getDeviceTimerList(deviceAddress));
	}
	
	public void initList(ArrayList<TimerObject> timerList) {
		// A null list empties the current one instead of keeping stale rows; both paths refresh
		// the view.
		if (timerList != null) {
			timers = timerList;
		} else {
			timers.clear();
		}
		notifyDataSetChanged();
	}
	
	public void setLightChangeListener(LightChangeListener listener) {
		changeListener = listener;
	}
	
}
