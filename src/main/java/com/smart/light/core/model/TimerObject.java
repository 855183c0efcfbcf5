/*
 * Model of one scheduled light action: a time in seconds, the LightState to apply, a delay, a run
 * flag, seven day flags and a device address. It can be loaded from a database Cursor, where the
 * week is a seven-character 0/1 string that weekToString writes back in the same form. getTime
 * formats the time for display, in a 12-hour form for the CWD build and as HH:mm:ss otherwise.
 */
package com.smart.light.core.model;

import android.database.Cursor;

import com.smart.light.core.parameter.DefaultValue;
import com.smart.light.core.symbol.CustomType;
import com.smart.light.core.symbol.LightState;
import com.smart.light.core.utils.DateTimeUtil;

import java.util.Date;

public class TimerObject {
    public static final String TAG = TimerObject.class.getSimpleName();
    public long id;
    public long time;
    public LightState state;
    public boolean isRun;
    /**
     * Index i matches character i of the stored week string.
     */
    public boolean[] week = new boolean[]{false, false, false, false, false, false, false};
    public String address;
    public int delayed;

    public TimerObject() {
        // The default id is the creation time in milliseconds, so two timers created in the same
        // millisecond share an id.
        id = System.currentTimeMillis();
    }

    public TimerObject(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        // The state is stored as a LightState ordinal, so reordering the enum changes what saved
        // rows mean, and an out-of-range value throws.
        state = LightState.values()[cursor.getInt(cursor.getColumnIndex("state"))];
        delayed = cursor.getInt(cursor.getColumnIndex("delayed"));
        isRun = cursor.getInt(cursor.getColumnIndex("isRun")) == 1;
        String weekStr = cursor.getString(cursor.getColumnIndex("week"));
        // A null week or one of any other length leaves every day false.
        if (weekStr != null && weekStr.length() == 7) {
            for (int i = 0; i < week.length; i++)
                week[i] = weekStr.substring(i, i + 1).equals("1");
        }
    }

    @Override
    public TimerObject clone() {
        TimerObject timerObject = new TimerObject();
        timerObject.id = id;
        timerObject.time = time;
        timerObject.state = state;
        timerObject.isRun = isRun;
        // The week array is cloned so the copy's day flags can change without touching this timer.
        timerObject.week = week.clone();
        timerObject.address = address;
        timerObject.delayed = delayed;
        return timerObject;
    }

    /**
     * Copies only the action fields; id, time, week and address stay as they are.
     */
    public void copyState(TimerObject timer) {
        state = timer.state;
        isRun = timer.isRun;
        delayed = timer.delayed;
    }

    public Date getDate() {
        return new Date(getTimeMillis());
    }

    public int getFirstWeek() {
        // Returns the lowest set index, e.g. 0010100 gives 2, or -1 when no day is set.
        for (int i = 0; i < week.length; i++) {
            if (week[i]) return i;
        }
        return -1;
    }

    public String getTime() {
        String time = null;
        // A time of zero or less returns null.
        if (this.time > 0) {
            Date date = new Date(this.time * 1000);
            if (DefaultValue.CURR_CUSTOM == CustomType.CWD) {
                int hours = date.getHours();
                int sec = date.getSeconds();
                String h_mod = "AM";
                // In this form the seconds field marks the afternoon: a stored second of 1 means
                // PM and 12 is subtracted, e.g. 15:30:01 shows as 03:30 PM.
                if (sec == 1) {
                    h_mod = "PM";
                    hours -= 12;
                }
                time = DateTimeUtil.fillNum(hours) + ":" + DateTimeUtil.fillNum(date.getMinutes()) + " " + h_mod;
            } else {
                time = DateTimeUtil.fillNum(date.getHours()) + ":" + DateTimeUtil.fillNum(date.getMinutes()) + ":" + DateTimeUtil.fillNum(date.getSeconds());
            }
        }
        return time;
    }

    public long getTimeMillis() {
        // Stored seconds to milliseconds, e.g. 3600 becomes 3600000.
        return time * 1000;
    }

    public String weekToString() {
        StringBuilder builder = new StringBuilder();
        // Produces the format the Cursor constructor parses, e.g. flags set at 0 and 2 give
        // 1010000.
        for (int i = 0; i < week.length; i++) builder.append(week[i] ? "1" : "0");
        return builder.toString();
    }
}
