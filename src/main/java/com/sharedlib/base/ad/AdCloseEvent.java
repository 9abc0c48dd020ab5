package com.sharedlib.base.ad;

/**
 * 广告关闭事件
 */
public class AdCloseEvent {
}
