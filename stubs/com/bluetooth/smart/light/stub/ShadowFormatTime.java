package com.bluetooth.smart.light.stub;

import android.text.format.Time;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTime;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Host fix, not part of the app: under Robolectric, Time.setToNow() finds no time zone data and
 * sets the epoch. The setting screen's alarm and countdown read the wall clock through it, so here
 * it reads the clock as Android does.
 */
@Implements(Time.class)
public class ShadowFormatTime extends ShadowTime {
    @RealObject
    private Time realTime;

    @Implementation
    protected void setToNow() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(realTime.timezone));
        realTime.second = now.get(Calendar.SECOND);
        realTime.minute = now.get(Calendar.MINUTE);
        realTime.hour = now.get(Calendar.HOUR_OF_DAY);
        realTime.monthDay = now.get(Calendar.DAY_OF_MONTH);
        realTime.month = now.get(Calendar.MONTH);
        realTime.year = now.get(Calendar.YEAR);
        realTime.weekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
        realTime.yearDay = now.get(Calendar.DAY_OF_YEAR) - 1;
    }
}
