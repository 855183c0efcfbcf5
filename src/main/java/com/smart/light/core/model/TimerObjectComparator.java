/*
 * Sorts timers by ascending time; equal times compare as 0.
 */
package com.smart.light.core.model;

import java.util.Comparator;

public class TimerObjectComparator implements Comparator<TimerObject> {
    @Override
    public int compare(TimerObject a, TimerObject b) {
        return b.time > a.time ? -1 : (b.time < a.time ? 1 : 0);
    }
}
