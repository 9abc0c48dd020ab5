package com.lanlavo.autograph.entity.event

/** 带标记的事件：10000 挽留弹窗关闭，99997 刷新登录失败，99998 会员已开通 */
class EventBusBean(val tag: Int)
