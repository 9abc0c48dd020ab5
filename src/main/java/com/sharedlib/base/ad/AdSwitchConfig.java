/*
 * Process-wide mutable statics: two boolean flags that start false and an int that starts at 0.
 */
package com.sharedlib.base.ad;

/**
 * 广告展示开关
 */
public class AdSwitchConfig {
    public static boolean vipDialogShown = false;
    public static boolean switchConfigLoaded = false;
    public static int instance = 0;
}
