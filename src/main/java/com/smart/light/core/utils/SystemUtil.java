/*
 * Converts dp to pixels, rounding to the nearest: 10 dp at density 1.5 gives 15.
 */
package com.smart.light.core.utils;

import android.content.Context;

/**
 * 系统相关的工具
 */
public class SystemUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
