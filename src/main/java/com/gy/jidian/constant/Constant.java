/*
 * Holds shared static values: nine ascending range thresholds and two data-source code strings.
 */
package com.gy.jidian.constant;

public class Constant {

    public static int[] RANGES = {100,200,500,800,1000,1200,1500,1800,2000};


    /**
     * 数据来源 蓝牙
     */
    public static String From_BLE ="0";

    /**
     * 数据来源 WIFI
     */
    public static String From_WIFI ="1";

}
