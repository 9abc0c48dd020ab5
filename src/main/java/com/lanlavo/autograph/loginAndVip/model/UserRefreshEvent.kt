package com.lanlavo.autograph.loginAndVip.model

/** 用户信息刷新开始 / 结束 */
class UserRefreshEvent
