package com.smart.light.core.symbol;

/**
 * 灯场景定义。场景名称定义<br/>
 */

public class LightScene {

    //电影
    public static final String MOVIE = "MOVIE";
    //聚餐
    public static final String DINING = "DINING";
    //阅读
    public static final String READING = "READING";
    //放松
    public static final String RELAXED = "RELAXED";
    //动态
    public static final String DYNAMIC = "DYNAMIC";
    //闪烁
    public static final String FLASH = "FLASH";
}
