package com.lanlavo.autograph.entity

/** 刷新首页签名列表 */
class RefreshMainEvent
