/*
 * Settings screen for either one selected light or a group, chosen by the static Equipment.isGroup
 * flag. It edits the light name, changes the 4-character password and toggles the call-alert and
 * proximity switches. It also runs a wall-clock timer and a countdown that write an on/off color
 * to the lights. DefaultValue.CURR_CUSTOM decides which sections are visible and which code paths
 * run. The CWD variant replaces the timer and countdown rows with a stored list of repeating
 * timers, which is kept in SQLite and pushed to the lights on demand. State is shared through
 * static fields, so values such as timerHour and the timing/isCountdown flags persist across
 * activity instances. onCreate must set deviceKey before CWDPageItem is built, because that item
 * reads the key.
 */
package com.bluetooth.smart.light.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.adapter.TimerAdapter;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.bluetooth.smart.light.sqlite.SQLiteDataController;
import com.bluetooth.smart.light.util.DeviceGroupUtils;
import com.bluetooth.smart.light.util.picker.NumericWheelAdapter;
import com.bluetooth.smart.light.util.picker.WheelView;
import com.bluetooth.smart.light.util.picker.WhileAdapter;
import com.bluetooth.smart.light.widget.CWDDialog;
import com.smart.light.core.ThreadTask.UpDeviceNameThread;
import com.smart.light.core.interfaces.LightChangeListener;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.model.TimerObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.DeviceLockState;
import com.smart.light.core.symbol.LightState;
import com.smart.light.core.utils.DateTimeUtil;
import com.smart.light.core.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the timer start button and the countdown start button, which
 * onCreate registers with this.
 */
public class DeviceSettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = DeviceSettingActivity.class
			.getSimpleName();

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private Context context;

	private TextView countdownHourText;
	private TextView countdownMinuteText;
	private TextView countdownSecondText;

	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;

	private ImageView onButtonImage;
	private ImageView downOnButtonImage;

	private Button startButton;
	private Button countdownButton;

	private Button addUserButton;
	private EditText nameEdit;
	private TextView nameLabel;

	private Dialog dialog;

	String lightPassword = null;
	private boolean timerRunning = false;// 闹钟状态
	private boolean countdownRunning = false;// 延时状态
	/**
	 * Reused by the timer task, which calls setToNow on it each tick from the Timer thread.
	 */
	private Time currentTime;
	/**
	 * Index 0 is the light state written when the wall-clock timer fires, and index 1 is the state
	 * written when the countdown ends. Both start as OFF.
	 */
	private int[] states = new int[] { LightState.OFF.getValue(),
			LightState.OFF.getValue() };
	private long countdownGap = 0;// 倒数时间
	private long countdownEnd = 0;// 结束时间
	/**
	 * Created on the main thread, so countdownTask and the sync-button countdown posted here run
	 * on the UI thread and can touch views directly.
	 */
	Handler handler = new Handler();
	/**
	 * A new Timer is created on every start in toggleTimer, and a stop cancels it.
	 */
	private Timer timer;
	public static boolean timing = false;
	public static boolean isCountdown = false;
	/**
	 * Filled only in group mode, and passed to writeLightTimer when timers are synced to a group.
	 */
	private ArrayList<LightObject> groupLights;
	/**
	 * Holds the selected light's address for a single light, or the key built by
	 * Util.getDevicesKey from groupLights for a group. It is used as the key for cached settings
	 * and stored timers.
	 */
	private String deviceKey;
	private ImageView callAlertImage;

	/**
	 * Sets the target state for the timer (button2/button3) or the countdown
	 * (downbutton2/downbutton3) and swaps the matching image. A press that would not change the
	 * state does nothing.
	 */
	public void myisOnclick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			if (states[0] == LightState.OFF.getValue()) {
				states[0] = LightState.ON.getValue();
				onButtonImage.setBackgroundResource(R.drawable.open);
			}
			break;
		case R.id.button3:
			if (states[0] == LightState.ON.getValue()) {
				states[0] = LightState.OFF.getValue();
				onButtonImage.setBackgroundResource(R.drawable.close);
			}

			break;
		case R.id.downbutton2:
			if (states[1] == LightState.OFF.getValue()) {
				states[1] = LightState.ON.getValue();
				downOnButtonImage.setBackgroundResource(R.drawable.open);
			}
			break;
		case R.id.downbutton3:
			if (states[1] == LightState.ON.getValue()) {
				states[1] = LightState.OFF.getValue();
				downOnButtonImage.setBackgroundResource(R.drawable.close);
			}
			break;
		}
	}

	/**
	 * Posted for the first time by the countdown start button, 1 s after the start. It then
	 * reposts itself each second while countdownRunning is true.
	 */
	Runnable countdownTask = new Runnable() {
		public void run() {
			// countdownEnd and this value are both seconds since local midnight. For example, a 90
			// s countdown started at 10:00:00 (36000) gives an end of 36090, and 36090 - 36030
			// leaves 60 s at 10:00:30. Past midnight the time of day starts again from 0, so a day
			// is taken off what would exceed the whole countdown.
			long surplus = countdownEnd
					- (getTimeOfDayMillis() / 1000);
			if (surplus > countdownGap) {
				surplus -= 86400;
			}
			Util.showLog(TAG, "Countdown surplus:" + surplus);
			showCountdown(surplus);
			if (surplus > 0) {
				if (countdownRunning) {
					handler.postDelayed(this, 1000);
				}
			} else {
				// Once the countdown reaches zero, it clears the flag, resets the button and drops
				// any pending repost, then writes the chosen state from states[1] to the lights.
				countdownRunning = false;
				updateCountdownButton(false);
				handler.removeCallbacks(countdownTask);
				writeLightColor(states[1]);
			}
		}
	};

	/**
	 * Message what == 1 copies the static timer fields into the three text views without zero
	 * padding. Any other message is only passed to the superclass.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hourText.setText(String.valueOf(timerHour));
				minuteText.setText(String.valueOf(timerMinute));
				secondText.setText(String.valueOf(timerSecond));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * These fields are static, so the chosen timer and countdown values survive the activity being
	 * recreated, and onCreate shows the timer values again when they are non-zero.
	 */
	public static int timerHour;
	public static int timerMinute;
	public static int timerSecond;
	public static int countdownHour;
	public static int countdownMinute;
	public static int countdownSecond;

	/**
	 * Built only for the Asbis variant. toggleTimer writes the remaining time into statusText on
	 * each tick.
	 */
	class AsbisPageItem {
		TextView statusText;
	}

	private AsbisPageItem asbisPageItem;

	/**
	 * Holds the CWD-only views and handlers: the timer list, the sync button and dialog, the
	 * proximity switch, and the day buttons and controls used inside the timer dialog.
	 */
	class CWDPageItem implements android.view.View.OnClickListener {
		ImageView addTimerButton;
		public TextView countdownExt;
		ImageView proximityButton;
		Button syncButton;
		TextView emptyView;
		public ListView timerlistview;
		CWDDialog syncDialog = new CWDDialog(DeviceSettingActivity.this);
		/**
		 * This initializer reads context and deviceKey while the object is being built, so both
		 * must be set in onCreate before new CWDPageItem() runs.
		 */
		public TimerAdapter timerAdapter = new TimerAdapter(context, deviceKey.toString());

		Button dayButton0;
		Button dayButton1;
		Button dayButton2;
		Button dayButton3;
		Button dayButton4;
		Button dayButton5;
		Button dayButton6;

		public RadioButton dialogOnBut;
		public RadioButton dialogOffBut;
		public LinearLayout dialogWeekGroup;
		public RadioGroup dialogSwitchGroup;
		public Button dialogDelBut;
		public TextView dialogTitle;
		public TextView secondsTextView;
		public CheckBox delayedCheckBox;
		public RelativeLayout set_fade_frame;
		public ImageView set_fade_frame_gap;
		public ImageView set_fade_btn;
		public ImageView set_light_btn;

		/**
		 * Loads the stored timers into the adapter and connects every list, button and switch
		 * handler. It calls setProximityButState before the proximity listener can run, because
		 * that listener unboxes the Boolean tag.
		 */
		public CWDPageItem() {
			proximityButton = (ImageView) findViewById(R.id.set_proximity_btn);
			timerAdapter.initList();
			timerlistview.setEmptyView(emptyView);
			timerlistview.setAdapter(timerAdapter);
			setProximityButState(Cache.getLightProximitySwitch(context, deviceKey));
			countdownExt.setOnClickListener(countdownClickListener);
			addTimerButton.setOnClickListener(timingClickListener);
			syncButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					syncLightTimer(-1);
				}
			});
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addTimerButton.performClick();
				}
			});
			// Each clicked row is wrapped in a new View whose tag is the row's TimerObject, so
			// showTimerDialog sees a tagged anchor and opens in edit mode.
			timerlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Log.v(TAG, "timerlistview onItemClick");
					View v = new View(context);
					v.setTag(timerAdapter.getItem(position));
					timingClickListener.onClick(v);
				}
			});
			// When the adapter reports a change, the timers are marked dirty and the user is
			// prompted to sync them.
			timerAdapter.setLightChangeListener(new LightChangeListener() {
				@Override
				public void change(LightState isOn) {
					timerDirty = true;
					promptSyncTimer();
				}
			});
			proximityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored proximity setting, which is read from the Boolean tag set
					// by setProximityButState.
					boolean b = (Boolean) proximityButton.getTag() ? false : true;
					Cache.setLightProximitySwitch(context, deviceKey, b);
					setProximityButState(b);
					// When switched on, the default auto-off delay is sent to the group. When
					// switched off, 0 is sent.
					DeviceGroupUtils.groupWriteAutomaticSwitch(b ? (int) DefaultValue.LIGHT_AUTOMATIC_OFF_DELAY : 0);
				}
			});
		}

		/**
		 * Sets each entry from its day button, cleared first so that deselected days go off.
		 * Indexes 0..6 match dayButton0..6.
		 */
		public boolean[] fillWeek(boolean[] week) {
			Arrays.fill(week, false);
			if (dayButton0.getTag() != null) {
				week[0] = true;
			}
			if (dayButton1.getTag() != null) {
				week[1] = true;
			}
			if (dayButton2.getTag() != null) {
				week[2] = true;
			}
			if (dayButton3.getTag() != null) {
				week[3] = true;
			}
			if (dayButton4.getTag() != null) {
				week[4] = true;
			}
			if (dayButton5.getTag() != null) {
				week[5] = true;
			}
			if (dayButton6.getTag() != null) {
				week[6] = true;
			}
			return week;
		}

		/**
		 * Makes this item the click handler for all seven day buttons, so each tap goes to onClick
		 * below and toggles that day.
		 */
		public void initDialogView(View view) {
			dayButton0.setOnClickListener(this);
			dayButton1.setOnClickListener(this);
			dayButton2.setOnClickListener(this);
			dayButton3.setOnClickListener(this);
			dayButton4.setOnClickListener(this);
			dayButton5.setOnClickListener(this);
			dayButton6.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			Log.v(TAG, "CWDPageItem onClick");
			if (view.getTag() != null) {
				view.setTag(null);
				((Button) view).setTextColor(getResources().getColor(
						R.color.equipment_list_item_name));
			} else {
				view.setTag(true);
				((Button) view).setTextColor(getResources().getColor(
						R.color.setting_title_name));
			}
		}

		public void setProximityButState(boolean b) {
			proximityButton
					.setImageResource(b ? R.drawable.settings_on : R.drawable.settings_off);
			proximityButton.setTag(b);
		}
	}

	private CWDPageItem cwdPageItem;

	/**
	 * Reads an 8-hex-digit string as four bytes, two digits per byte. For example, "FF8000FF"
	 * gives 0xFF, 0x80, 0x00, 0xFF. A null value or any length other than 8 gives four zero bytes,
	 * and a non-hex digit throws NumberFormatException.
	 */
	public byte[] getColorByte(String color) {
		byte[] colors = new byte[4];
		if (color == null
				|| color.length() != 8) {
			color = "00000000";
		}
		for (int i = 0; i < colors.length; i++) {
			int item = Integer.parseInt(color.substring(i * 2, i * 2 + 2), 16);
			colors[i] = (byte) item;
		}
		return colors;
	}

	/**
	 * Uses the selected light's color when there is one, and falls back to "FFFFFFFF" (four 0xFF
	 * bytes) when no light is selected or its color is null.
	 */
	public byte[] getColorByte() {
		String color = null;
		if (Equipment.selectLightObject != null) {
			color = Equipment.selectLightObject.getColor();
		}
		return getColorByte(color == null ? "FFFFFFFF"
				: color);
	}

	/**
	 * OFF writes four zero bytes. ON writes the selected light's color or the white fallback.
	 * Either way the bytes go out through groupWriteColor.
	 */
	private void writeLightColor(int status) {
		byte[] color = null;
		if (status == LightState.OFF.getValue()) {
			// For a single light, the current color is saved as the last color before the light is
			// turned off, so a later ON can restore it. Groups skip this caching.
			if (!Equipment.isGroup) {
				String lastColor = Cache.getLightColor(context, deviceKey);
				Cache.setLightlastColor(context, deviceKey, lastColor);
			}
			color = getColorByte(null);
		} else {
			// Puts the saved last color back on the selected light before getColorByte reads it,
			// so turning on returns to the color the light had before it was switched off.
			if (!Equipment.isGroup) {
				Equipment.selectLightObject.setColor(context,
						Cache.getLightlastColor(context, deviceKey));
			}
			color = getColorByte();
		}
		DeviceGroupUtils.groupWriteColor(color);
	}

	/**
	 * timing and isCountdown are static and mutually exclusive. They must be set before
	 * showTimerDialog, which reads them.
	 */
	private View.OnClickListener countdownClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			timing = false;
			isCountdown = true;
			showTimerDialog(view);
		}
	};

	private View.OnClickListener timingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isCountdown = false;
			timing = true;
			showTimerDialog(view);
		}
	};

	/**
	 * The anchor decides the dialog mode. addTimerButton creates a new timer, and a view tagged
	 * with a TimerObject edits that timer. The timing and isCountdown flags, set by the caller,
	 * pick the wheel layout.
	 */
	private void showTimerDialog(final View anchor) {
		// The year, month and day are taken from today and later combined with the picked hour and
		// minute when a CWD timer is saved. Calendar months are 0-based, hence the + 1.
		Calendar calendar = Calendar.getInstance();
		final int selectYear = calendar.get(Calendar.YEAR);
		final int selectMonth = calendar.get(Calendar.MONTH) + 1;
		final int selectDay = calendar.get(Calendar.DATE);

		int selectHour = calendar.get(Calendar.HOUR_OF_DAY);
		int selectMinute = calendar.get(Calendar.MINUTE);
		int selectSecond = calendar.get(Calendar.SECOND);

		// CWD uses its own dialog style with the title inside the layout. The other variants set
		// the window title from the countdown/timer flag.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			dialog = new Dialog(this, R.style.timerDialog);
		} else {
			dialog = new Dialog(this);
			dialog.setTitle(isCountdown ? R.string.title_3 : R.string.title_4);
		}
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.timedrumpicker, null);
		final WheelView hours = (WheelView) mView.findViewById(R.id.hour);
		final WheelView mins = (WheelView) mView.findViewById(R.id.mins);
		final WheelView seconds = (WheelView) mView.findViewById(R.id.seconds);

		final Button okButton = (Button) mView.findViewById(R.id.SettingButton);
		Button cancelButton = (Button) mView.findViewById(R.id.cancelButton);

		// For CWD, the dialog is set up as one of three cases: a new timer (addTimerButton), an
		// edit of an existing timer (anchor tagged with a TimerObject), or an untagged anchor such
		// as the countdown text.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			cwdPageItem.initDialogView(mView);
			cwdPageItem.dialogTitle.setText(isCountdown ? R.string.title_3 : R.string.title_4);
			cwdPageItem.delayedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checked) {
					cwdPageItem.set_fade_btn
							.setBackgroundResource(checked ? R.drawable.settings_on: R.drawable.settings_off);
				}
			});
			cwdPageItem.set_light_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cwdPageItem.dialogSwitchGroup.getCheckedRadioButtonId();
				}
			});
			cwdPageItem.set_fade_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					boolean b = cwdPageItem.delayedCheckBox.isChecked();
					cwdPageItem.delayedCheckBox.setChecked(!b);
				}
			});
			if (anchor == cwdPageItem.addTimerButton) {
				cwdPageItem.dialogOnBut.setChecked(true);
			} else {
				if (anchor.getTag() != null) {
					final TimerObject timerObject = (TimerObject) anchor.getTag();
					cwdPageItem.dialogTitle.setText(R.string.title_5);
					cwdPageItem.dialogDelBut.setVisibility(View.VISIBLE);
					cwdPageItem.dialogDelBut.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							SQLiteDataController.delDeviceTimer(timerObject.id);
							cwdPageItem.timerAdapter.initList();
							dialog.dismiss();
							timerDirty = true;
							promptSyncTimer();
						}
					});
					// The wheels start at the stored timer's local hour, minute and second instead
					// of the current time.
					Date tempDate = timerObject.getDate();
					selectHour = tempDate.getHours();
					selectMinute = tempDate.getMinutes();
					selectSecond = tempDate.getSeconds();
					if (timerObject.state == LightState.ON) {
						cwdPageItem.dialogOnBut.setChecked(true);
					} else {
						cwdPageItem.dialogOffBut.setChecked(true);
					}
					cwdPageItem.delayedCheckBox.setChecked(timerObject.delayed > 0);
					// Each set day is marked by calling onClick, which toggles the button. The
					// days therefore end up selected only if the buttons start out unselected.
					for (int i = 0; i < timerObject.week.length; i++) {
						if (timerObject.week[i]) {
							switch (i) {
							case 0:
								cwdPageItem.onClick(cwdPageItem.dayButton0);
								break;
							case 1:
								cwdPageItem.onClick(cwdPageItem.dayButton1);
								break;
							case 2:
								cwdPageItem.onClick(cwdPageItem.dayButton2);
								break;
							case 3:
								cwdPageItem.onClick(cwdPageItem.dayButton3);
								break;
							case 4:
								cwdPageItem.onClick(cwdPageItem.dayButton4);
								break;
							case 5:
								cwdPageItem.onClick(cwdPageItem.dayButton5);
								break;
							case 6:
								cwdPageItem.onClick(cwdPageItem.dayButton6);
								break;
							default:
								break;
							}
						}
					}
				} else {
					// An untagged anchor in countdown mode starts with ON checked.
					if (isCountdown) {
						cwdPageItem.dialogOnBut.setChecked(true);
					}
				}
			}
		}

		// Only the minute adapter is fixed here. The hour and third-wheel adapters depend on the
		// mode and are set below.
		hours.setCyclic(true);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setCyclic(true);
		seconds.setCyclic(true);

		// CWD shows one row per wheel in larger text. The other variants keep the default row
		// count at size 54.
		int txtSize = 54;
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			txtSize = 70;
			hours.setVisibleItems(1);
			mins.setVisibleItems(1);
			seconds.setVisibleItems(1);
		}
		// Timer mode starts the wheels at the current time, or at the edited timer's time. CWD
		// uses a 12-hour wheel and an AM/PM wheel in place of seconds.
		if (timing) {
			mins.setCurrentItem(selectMinute);
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				hours.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
				seconds.setAdapter(new WhileAdapter());
				cwdPageItem.secondsTextView.setText("AM/PM");
				cwdPageItem.dialogWeekGroup.setVisibility(View.VISIBLE);
				// Hours above 12 map to PM with index hour - 13. For example, 15 gives index 2
				// ("03") with PM. Hours from 1 to 12 use index hour - 1 with AM.
				if (selectHour > 12) {
					hours.setCurrentItem(selectHour - 12 -1);
					seconds.setCurrentItem(1);
				} else {
					hours.setCurrentItem(selectHour - 1);
					seconds.setCurrentItem(0);
				}
			} else {
				hours.setAdapter(new NumericWheelAdapter(0, 23));
				seconds.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
				hours.setCurrentItem(selectHour);
				seconds.setCurrentItem(selectSecond);
			}
		} else if (isCountdown) {
			mins.setCurrentItem(0);
			hours.setCurrentItem(0);
			seconds.setCurrentItem(0);
			hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			seconds.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				cwdPageItem.set_fade_frame.setVisibility(View.GONE);
				cwdPageItem.set_fade_frame_gap.setVisibility(View.GONE);
			}

		}
		hours.TEXT_SIZE = txtSize;
		mins.TEXT_SIZE = txtSize;
		seconds.TEXT_SIZE = txtSize;

		final int setYear = selectYear;
		final int setMonth = selectMonth;
		final int setDay = selectDay;

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Formatting to "00" and parsing back leaves the wheel index unchanged, so each
				// field equals its wheel index.
				DecimalFormat df = new DecimalFormat("00");
				if (isCountdown) {
					countdownHour = Integer.parseInt(df.format(hours
							.getCurrentItem()));
					countdownMinute = Integer.parseInt(df.format(mins
							.getCurrentItem()));
					countdownSecond = Integer.parseInt(df.format(seconds
							.getCurrentItem()));
					
					// The countdown length is kept in seconds. For example, 1 h 2 min 5 s gives
					// 3600 + 120 + 5 = 3725.
					countdownGap = (countdownHour * 60 * 60) + (countdownMinute * 60) + countdownSecond;

					// Only the display changes here. The countdown starts when
					// device_setting_five_btn is pressed, which reads countdownGap.
					showCountdown(countdownGap);
				} else if (timing) {
					if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
						String sh = "00";
						int hourOfDay = hours.getCurrentItem();
						// This reverses the wheel mapping. AM adds 1 (index 2 → 03 h) and PM adds
						// 13 (index 2 → 15 h). The seconds part of the date string carries "01"
						// for PM and "00" for AM.
						if (seconds.getCurrentItem() > 0) {
							sh = "01";
							hourOfDay += 13;
						}else{
							hourOfDay += 1;
						}
						String hour = df.format(hourOfDay);
						String minute = df
								.format(mins.getCurrentItem());
						// The string has the form year-MM-dd HH:mm:ss. For example, index 2,
						// minute 30 and PM on a date in year 2024 gives 2024-MM-dd 15:30:01 with
						// today's month and day.
						String selectDateValue = setYear + "-"
								+ DateTimeUtil.fillNum(setMonth) + "-"
								+ DateTimeUtil.fillNum(setDay) + " " + DateTimeUtil.fillNum(Integer.parseInt(hour)) + ":"
								+ DateTimeUtil.fillNum(Integer.parseInt((minute))) + ":" + sh;
				        Log.v(TAG, "selectDateValue:" + selectDateValue);
						long time = 0;
						try {
							// If conversion throws, time stays 0, and the time > 0 check below
							// then skips saving.
							time = DateTimeUtil.convertToSecond(selectDateValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v(TAG, "selectDateValue time:" + time);
						if (time > 0) {
							if (anchor == cwdPageItem.addTimerButton) {
								TimerObject timerObject = new TimerObject();
								timerObject.time = time;
								timerObject.isRun = true;
								timerObject.state = (LightState) okButton.getTag();
								timerObject.delayed = cwdPageItem.delayedCheckBox.isChecked() ? 1 : 0;
								timerObject.week = cwdPageItem.fillWeek(timerObject.week);
								timerObject.address = deviceKey;
								Log.v(TAG, "addDeviceTimer mCurrKey:" + deviceKey);
								boolean item = SQLiteDataController.addDeviceTimer(timerObject);
								// When the insert fails, the limit message appears only if the
								// list already holds TIMER_COUNT_MAX or more timers. Any other
								// failure shows nothing.
								if (!item) {
									if (cwdPageItem.timerAdapter.getCount() >= DefaultValue.TIMER_COUNT_MAX) {
										String hintText = String.format(
												getString(R.string.title_timing_max_count),
												Integer.toString(DefaultValue.TIMER_COUNT_MAX));
										
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setTitle(R.string.prompt);
										builder.setMessage(hintText);
										builder.setPositiveButton(R.string.queren,null);
										builder.show();
									}
								} else {
									timerDirty = true;
									promptSyncTimer();
								}
								// The list is reloaded 500 ms later on mHandler whether or not the
								// insert succeeded.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										cwdPageItem.timerAdapter.initList();
									}
								}, 500);
							} else {
								// In edit mode the anchor's TimerObject is changed in place,
								// written back with updateDeviceTimer, and the user is prompted to
								// sync.
								if (anchor.getTag() != null) {
									TimerObject timerObject = (TimerObject) anchor.getTag();
									timerObject.time = time;
									timerObject.state = (LightState) okButton.getTag();
									timerObject.delayed = cwdPageItem.delayedCheckBox.isChecked() ? 1 : 0;
									timerObject.week = cwdPageItem.fillWeek(timerObject.week);
									SQLiteDataController.updateDeviceTimer(timerObject);
									timerDirty = true;
									promptSyncTimer();
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											cwdPageItem.timerAdapter.initList();
										}
									}, 500);
								}
							}
						}
					} else {
						// For non-CWD variants, the picked time is kept in the static timer
						// fields, which toggleTimer compares with the clock each second.
						timerHour = Integer.parseInt(df.format(hours
								.getCurrentItem()));
						timerMinute = Integer.parseInt(df.format(mins
								.getCurrentItem()));
						timerSecond = Integer.parseInt(df.format(seconds
								.getCurrentItem()));
						showTimingText();
					}
				}
				// The dialog closes after OK in every mode, including when nothing was saved.
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the button's look is reset here, to the countdown's state. countdownRunning
				// and any posted countdownTask are left as they are.
				updateCountdownButton(countdownRunning);
			}
		});
		dialog.setContentView(mView);
		dialog.show();
	}

	/**
	 * Set whenever stored timers change. promptSyncTimer reads it and always clears it.
	 */
	private boolean timerDirty;

	/**
	 * Splits seconds into h:m:s with two-digit padding. For example, 3725 gives m = 62 and s = 5,
	 * then h = 1 and m = 2, shown as 01:02:05. Negative values leave the display unchanged.
	 */
	private void showCountdown(Long countdown) {
		if (countdown >= 0) {
			int seconds = countdown.intValue();
			int h = 0;
			int m = 0;
			int s = 0;
			if (seconds >= 60) {
				m = seconds / 60;
				s = seconds % 60;
			} else {
				s = seconds;
			}
			if (m >= 60) {
				h = m / 60;
				m = m % 60;
			}
			if (h < 10) {
				countdownHourText.setText("0" + h);
			} else {
				countdownHourText.setText("" + h);
			}
			if (m < 10) {
				countdownMinuteText.setText("0" + m);
			} else {
				countdownMinuteText.setText("" + m);
			}
			if (s < 10) {
				countdownSecondText.setText("0" + s);
			} else {
				countdownSecondText.setText("" + s);
			}
		}
	}

	/**
	 * The new-password field stays disabled until the old password matches the cached one, or
	 * always unlocks when no password is cached (password null).
	 */
	private void showPasswordDialog(final String password) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.password, null);
		oldPasswordEdit = (EditText) layout.findViewById(R.id.password_old);
		newPasswordEdit = (EditText) layout.findViewById(R.id.password_new);
		newPasswordEdit.setEnabled(false);
		oldPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oldPasswordEdit.setTextColor(getResources().getColor(R.color.black));
				// Truncating with setText re-enters this watcher with the 4-character text, which
				// then goes through the length-4 check below.
				if (s.length() > 4) {
					oldPasswordEdit.setText(s.subSequence(0, 4));
					oldPasswordEdit.setSelection(4);
				} else if (s.length() == 4) {
					String oldPassword = oldPasswordEdit.getText().toString()
							.trim();
					// When the fourth character is typed and the entry does not match the cached
					// password, the text turns red and an alert is shown.
					if (password != null
							&& !password.equals(oldPassword.toString())) {
						oldPasswordEdit.setTextColor(getResources().getColor(R.color.red));
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.prompt);
						builder.setMessage(R.string.password_error);
						builder.setPositiveButton(R.string.queren,null);
						builder.show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every edit, so deleting a character from a matching password
				// disables the new-password field again.
				if (password != null && !password.equals(s.toString())) {
					newPasswordEdit.setEnabled(false);
				} else {
					newPasswordEdit.setEnabled(true);
				}
			}
		});
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 4) {
					newPasswordEdit.setText(s.subSequence(0, 4));
					newPasswordEdit.setSelection(4);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new AlertDialog.Builder(this)
				.setTitle(R.string.password_title)
				.setView(layout)
				.setCancelable(true)
				.setPositiveButton(R.string.password_ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String oldPassword = oldPasswordEdit.getText()
										.toString().trim();
								String newPassword = newPasswordEdit.getText()
										.toString().trim();
								// The OK handler checks both rules again, because the dialog can
								// be confirmed at any time: the old password must match (when one
								// is cached) and the new one must be exactly 4 characters.
								if (password != null
										&& !password.equals(oldPassword.toString())) {
									Toast.makeText(DeviceSettingActivity.this,
											R.string.password_error,
											Toast.LENGTH_SHORT).show();
								} else if (newPassword.length() != 4) {
									Toast.makeText(DeviceSettingActivity.this,
											R.string.password_length_error,
											Toast.LENGTH_SHORT).show();
								} else {
									// Asbis hands the change to the application object. The other
									// variants write the password through the BLE operate
									// interface for deviceKey, cache it locally and confirm with a
									// toast.
									if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
										SmartLightApplication.getInstance().startUpdatePassword(context, deviceKey, newPassword, Equipment.selectLightObject.getDeviceName());
									} else {
										SmartLightApplication.getInstance().mBLeService
												.getOperateInterface(deviceKey)
												.updatePassword(newPassword);
										Cache.setLightPassword(context, deviceKey,
												newPassword);
										Toast.makeText(context, R.string.password_success,
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						})
				.setNegativeButton(R.string.password_cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Shows either the running look or the idle look on the timer start button. Roscom uses a
	 * different running text color.
	 */
	private void updateStartButton(boolean isOn) {
		if (isOn) {
			startButton.setText(R.string.runing);
			if (DefaultValue.CURR_CUSTOM == CustomType.Roscom) {
				startButton.setTextColor(0xFFFF5067);
			} else {
				startButton.setTextColor(0xFF46BCD8);
			}
			startButton.setBackgroundResource(R.drawable.button_over);
		} else {
			startButton.setText(R.string.start);
			startButton.setTextColor(0xFFFFFFFF);
			startButton.setBackgroundResource(R.drawable.button);
		}
	}

	/**
	 * Returns the time since local midnight in ms, built from hour, minute and second, so
	 * sub-second precision is dropped. The largest value, 86399000, fits in an int. Callers divide
	 * by 1000 to get seconds.
	 */
	private int getTimeOfDayMillis() {
		Time currentTime = new Time();
		currentTime.setToNow();
		int hour = currentTime.hour;
		int minute = currentTime.minute;
		int second = currentTime.second;
		return ((hour * 60 * 60) + (minute * 60) + second)
				* 1000;
	}

	/**
	 * Writes the stored timers to the light(s) when called with a negative
	 * value, then counts the sync button down once per second.
	 */
	private void syncLightTimer(int reverseState) {
		if (reverseState < 0) {
			Log.v(TAG, "syncLightTimer mCurrKey:" + deviceKey);
			ArrayList<TimerObject> deviceTimer = SQLiteDataController
					.getDeviceTimerList(deviceKey);
			if (Equipment.isGroup) {
				SmartLightApplication.getInstance().mBLeService.writeLightTimer(groupLights,
						deviceTimer);
			} else {
				SmartLightApplication.getInstance().mBLeService.writeLightTimer(deviceKey,
						deviceTimer);
			}
			int count = deviceTimer.size();
			// The sync button stays locked for about 1.5 s per timer, rounded down, with at least
			// 1 s. For example, 4 timers give 6 s, 3 give 4 s, and 0 give 1 s.
			reverseState = count <= 0 ? 1 : (int) (count * 1.5);
		}
		// Only CWD shows the lock countdown. Other variants only write the timers.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			if (reverseState > 0) {
				cwdPageItem.syncButton.setText(getString(R.string.wait)
						+ reverseState + "s");
				cwdPageItem.syncButton.setTextColor(getResources().getColor(R.color.gainsboro));
				cwdPageItem.syncButton.setEnabled(false);
				// Each step posts the next call with one second less until it reaches 0. That call
				// enables the button again and restores its label and color.
				final int rs = reverseState - 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						syncLightTimer(rs);
					}
				}, 1000);
			} else {
				cwdPageItem.syncButton.setText(R.string.timing_sync_but1);
				cwdPageItem.syncButton.setTextColor(getResources().getColor(R.color.status_text));
				cwdPageItem.syncButton.setBackgroundColor(0xFF62BE44);
				cwdPageItem.syncButton.setEnabled(true);
			}
		}
	}

	/**
	 * Shows the static timer fields with two-digit padding. For example, 7 is shown as "07".
	 */
	private void showTimingText() {
		if (timerHour < 10) {
			hourText.setText("0" + String.valueOf(timerHour));
		} else {
			hourText.setText(String.valueOf(timerHour));
		}
		if (timerMinute < 10) {
			minuteText.setText("0" + String.valueOf(timerMinute));
		} else {
			minuteText.setText(String.valueOf(timerMinute));
		}
		if (timerSecond < 10) {
			secondText.setText("0" + String.valueOf(timerSecond));
		} else {
			secondText.setText(String.valueOf(timerSecond));
		}
	}

	/**
	 * Tells the user that the stored timers changed and must be synced.
	 */
	private void promptSyncTimer() {
		// The sync dialog is shown only when it is not already visible, so repeated changes do not
		// stack dialogs. The sync button turns red until the timers are synced.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD && timerDirty) {
			if (!cwdPageItem.syncDialog.isShowing()) {
				cwdPageItem.syncDialog.setMsg(R.string.light_timer_change_dialog);
				cwdPageItem.syncDialog.show();
			}
			cwdPageItem.syncButton.setText(R.string.timing_sync_but);
			cwdPageItem.syncButton.setBackgroundColor(0xFFFF0000);
		}
		// The flag is cleared even when the prompt is skipped, for example in non-CWD variants.
		timerDirty = false;
	}

	/**
	 * CWD switches the button's background image and resets the countdown label when stopped. The
	 * other variants change the text, color and background, like updateStartButton.
	 */
	private void updateCountdownButton(boolean isOn) {
		if (isOn) {
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				countdownButton.setBackgroundResource(R.drawable.settings_on);
			} else {
				countdownButton.setText(R.string.runing);
				if (DefaultValue.CURR_CUSTOM == CustomType.Roscom) {
					countdownButton.setTextColor(0xFFFF5067);
				} else {
					countdownButton.setTextColor(0xFF46BCD8);
				}
				countdownButton.setBackgroundResource(R.drawable.button_over);
			}
		} else {
			if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
				countdownButton.setBackgroundResource(R.drawable.settings_off);
				cwdPageItem.countdownExt.setText(R.string.title_2);
			} else {
				countdownButton.setText(R.string.start);
				countdownButton.setTextColor(0xFFFFFFFF);
				countdownButton.setBackgroundResource(R.drawable.button);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_setting_three_btn:
			Util.showLog(TAG, "status0:" + states[0] + ",Hour:" + timerHour
					+ ",minute:" + timerMinute + ",second:" + timerSecond);
			toggleTimer();
			break;
		case R.id.device_setting_five_btn:
			// Stopping removes the pending countdownTask, so no further tick or final color write
			// happens.
			if (countdownRunning) {
				countdownRunning = false;
				updateCountdownButton(false);
				handler.removeCallbacks(countdownTask);
			} else {
				countdownRunning = true;
				// The end is stored as seconds since midnight. For example, a start at 10:00:00
				// with a gap of 90 gives 36090. With countdownGap 0, the first tick sees -1 and
				// ends at once.
				countdownEnd = (getTimeOfDayMillis() / 1000)
						+ countdownGap;
				Util.showLog(TAG, "status1:" + states[1]
						+ ",mCountdownOverGap:" + countdownGap);
				handler.postDelayed(countdownTask,
						1000);
				updateCountdownButton(true);
			}
			break;
		}
	}

	/**
	 * Finds the views first, then sets deviceKey and the name row for either the group or the
	 * single light. CWDPageItem is built only after that, and finally the CWD or non-CWD rows are
	 * shown or hidden.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devict_setting_activity);
		context = this;
		callAlertImage = (ImageView) findViewById(R.id.set_call_alert_btn);
		hourText = (TextView) findViewById(R.id.device_setting_four_left_tv);
		minuteText = (TextView) findViewById(R.id.device_setting_four_centre_tv);
		secondText = (TextView) findViewById(R.id.device_setting_right_tv);
		startButton = (Button) findViewById(R.id.device_setting_three_btn);
		countdownButton = (Button) findViewById(R.id.device_setting_five_btn);
		countdownHourText = (TextView) findViewById(R.id.device_setting_sex_left_tv);
		countdownMinuteText = (TextView) findViewById(R.id.device_setting_sex_centre_tv);
		countdownSecondText = (TextView) findViewById(R.id.device_setting_sex_right_tv);
		nameLabel = (TextView) findViewById(R.id.device_setting_two_tv);
		nameEdit = (EditText) findViewById(R.id.device_setting_two_et);

		startButton.setOnClickListener(this);
		countdownButton.setOnClickListener(this);

		onButtonImage = (ImageView) findViewById(R.id.Imageviewbutton);
		downOnButtonImage = (ImageView) findViewById(R.id.downImageviewbutton);
		addUserButton = (Button) findViewById(R.id.adduser);
		// The add-user (password) button appears only for a single selected light whose lockState
		// is something other than NOTHING.
		if (!Equipment.isGroup
				&& Equipment.selectLightObject != null
				&& Equipment.selectLightObject.lockState != DeviceLockState.NOTHING) {
			addUserButton.setVisibility(View.VISIBLE);
		}
		callAlertImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The current state is read from the Boolean tag that setCallAlertState sets in
				// both branches below, before any click can happen.
				boolean b = (Boolean)callAlertImage.getTag() ? false : true;
				if (!Equipment.isGroup) {
					Cache.setLightCallAlertSwitch(context, Equipment.selectLightObject.getAddress(), b);
				} else {
					DeviceGroupUtils.groupWriteIsCall(context, b );
				}
				setCallAlertState(b);
			}
		});

		addUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Equipment.selectLightObject != null) {
					String password = Cache.getLightPassword(context,
							Equipment.selectLightObject.getAddress());
					showPasswordDialog(password);
				}
			}
		});

		onButtonImage.setOnClickListener(this);
		downOnButtonImage.setOnClickListener(this);

		// A group's name comes from LightingActivity and cannot be edited here. A single light's
		// name can be edited and is saved in onPause.
		if (Equipment.isGroup) {
			groupLights = DeviceGroupUtils.getGroupList();
			deviceKey = Util.getDevicesKey(groupLights);
			setCallAlertState(DeviceGroupUtils.groupIsCall(context));
			nameLabel.setText(R.string.group_name);
			nameEdit.setText(LightingActivity.selectedGroupName);
			nameEdit.setEnabled(false);
		} else {
			deviceKey = Equipment.selectLightObject.getAddress();
			setCallAlertState(Cache.getLightCallAlertSwitch(context, deviceKey));
			nameLabel.setText(R.string.device_name);
			nameEdit.setText(Equipment.selectLightObject.getDeviceName());
			nameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String editText = s.toString();
					// Limits the name to 36 bytes in the platform's default encoding. Each setText
					// removes one character and runs this watcher again, so multibyte text is
					// trimmed until it fits.
					if (editText.getBytes().length > 36) {
						int length = editText.length() - 1;
						nameEdit.setText(editText.substring(0, length));
						nameEdit.setSelection(nameEdit.getText().length());
					}
				}
			});
		}

		hourText.setOnClickListener(timingClickListener);
		// Timer values restored from the static fields are shown only when non-zero, without the
		// padding that showTimingText adds.
		if (timerHour != 0) {
			hourText.setText("" + timerHour);
		}
		minuteText.setOnClickListener(timingClickListener);
		if (timerMinute != 0) {
			minuteText.setText("" + timerMinute);
		}
		secondText.setOnClickListener(timingClickListener);
		if (timerSecond != 0) {
			secondText.setText("" + timerSecond);
		}
		countdownHourText.setOnClickListener(countdownClickListener);
		countdownMinuteText.setOnClickListener(countdownClickListener);
		countdownSecondText.setOnClickListener(countdownClickListener);
		// The activity is registered in Cache.activityList here and removed in onDestroy.
		Cache.activityList.add(this);
		// CWD hides the simple timer and countdown rows and relies on the timer list. The other
		// variants show those rows and hide the proximity switch, and hide the call-alert switch
		// unless the variant is JD.
		if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
			cwdPageItem = new CWDPageItem();
			findViewById(R.id.device_setting_three_rl).setVisibility(View.GONE);
			findViewById(R.id.device_setting_four_rl).setVisibility(View.GONE);
			findViewById(R.id.device_setting_five_rl).setVisibility(View.GONE);
			findViewById(R.id.device_setting_iv_below_time_start_ll).setVisibility(View.GONE);
			findViewById(R.id.device_setting_iv_below_four_rl).setVisibility(View.GONE);
		} else {
			if (DefaultValue.CURR_CUSTOM != CustomType.JD) {
				findViewById(R.id.set_call_alert_frame).setVisibility(View.GONE);
			}
			findViewById(R.id.set_proximity_frame).setVisibility(View.GONE);
			findViewById(R.id.device_setting_three_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.device_setting_four_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.device_setting_five_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.device_setting_iv_below_time_start_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.device_setting_iv_below_four_rl).setVisibility(View.VISIBLE);
			if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
				asbisPageItem = new AsbisPageItem();
			}
		}
		// Both start buttons begin in the idle look, even if the static timer fields still hold
		// values.
		updateCountdownButton(false);
		updateStartButton(false);
	}

	/**
	 * Stores the state in the view's tag as well as its image, because the click handler reads it
	 * back from the tag.
	 */
	private void setCallAlertState(boolean b) {
		callAlertImage.setImageResource(b ? R.drawable.settings_on : R.drawable.settings_off);
		callAlertImage.setTag(b);
	}

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate.
		Cache.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Starts or stops the alarm-style timer. It goes off once when the wall clock matches
	 * timerHour:timerMinute:timerSecond.
	 */
	private void toggleTimer() {
		if (timerRunning) {
			timerRunning = false;
			timer.cancel();
			updateStartButton(false);
		} else {
			if (DefaultValue.CURR_CUSTOM == CustomType.JD) {
				// For JD, the ms until the next occurrence of the target time is sent to the
				// group. For example, a target of 08:00:00 at 09:00:00 gives 28800000 - 32400000 =
				// -3600000, plus 86400000 = 82800000 (23 h).
				int gap = (timerHour * 60 * 60 + timerMinute * 60 + timerSecond)
						* 1000 - getTimeOfDayMillis();
				if (gap < 0) {
					gap += 86400000;
				}
				// states[0] is used as an index into LightState.values() to choose the state the
				// lights switch to.
				DeviceGroupUtils.groupAddTimer(gap, LightState.values()[states[0]]);
			}
			// The Timer runs its task on its own thread. View changes are therefore wrapped in
			// runOnUiThread, while the flag checks and the color write run on that thread.
			timer = new Timer();
			currentTime = new Time();
			timerRunning = true;
			// The task polls once per second at a fixed rate, starting after 1 s, so no second is
			// lost to drift. It fires only on a tick whose hour, minute and second all equal the
			// target.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					currentTime.setToNow();
					if (timerRunning) {
						// The Asbis status text shows the field-by-field difference between the
						// target and the clock, each part passed through DateTimeUtil.fillNum.
						if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
							final String message = DateTimeUtil
									.fillNum(timerHour - currentTime.hour)
									+ ":"
									+ DateTimeUtil.fillNum(timerMinute
									- currentTime.minute)
									+ ":"
									+ DateTimeUtil.fillNum(timerSecond
									- currentTime.second);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									asbisPageItem.statusText
											.setVisibility(View.VISIBLE);
									asbisPageItem.statusText
											.setText(message);
								}
							});
						}
						if (timerHour == currentTime.hour
								&& timerMinute == currentTime.minute
								&& timerSecond == currentTime.second) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (DefaultValue.CURR_CUSTOM == CustomType.Asbis) {
										asbisPageItem.statusText
												.setVisibility(View.GONE);
									}
									updateStartButton(false);
								}
							});
							// The run ends after one fire. The next tick sees timerRunning false
							// and cancels the Timer.
							timerRunning = false;
							// JD already sent the timer to the lights through groupAddTimer at
							// start, so nothing is written when it fires here. Other variants
							// write the state from states[0] now.
							if (DefaultValue.CURR_CUSTOM != CustomType.JD) {
								writeLightColor(states[0]);
							}
						}
					} else {
						// This path also runs after a fire, when the flag was cleared on the
						// previous tick.
						timer.cancel();
					}
				}
			}, 1000, 1000);
			updateStartButton(true);
		}
	}

	/**
	 * Hides the soft keyboard for the window that holds v. It returns false when no input method
	 * service is available.
	 */
	public static Boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its bounds. The bounds
	 * come from the view's position in the window plus its size.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Only a single light's non-empty name is saved. It is cached under deviceKey every time
		// the activity pauses.
		if (!Equipment.isGroup && nameEdit.getText().toString().length() > 0) {
			String groupName = nameEdit.getText().toString();
			Cache.setLightName(this, deviceKey, groupName);
			// The name is sent to the device on a new UpDeviceNameThread only when it differs from
			// the selected light's current name, which is updated first so the next pause does not
			// send it again.
			if (Equipment.selectLightObject != null
					&& !groupName.equals(Equipment.selectLightObject.getDeviceName())) {
				Equipment.selectLightObject.setDeviceName(groupName);
				new UpDeviceNameThread(context, groupName, SmartLightApplication.getInstance()
						.mBLeService.getOperateInterface(deviceKey)).start();
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		// The isFlash flag is cleared before groupModeFlash(0) is called, so this runs once per
		// time the flag is set.
		if (DeviceProfilesActivity.isFlash) {
			DeviceProfilesActivity.isFlash = false;
			DeviceGroupUtils.groupModeFlash(0);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
}
