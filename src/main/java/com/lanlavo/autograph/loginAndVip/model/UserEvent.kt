package com.lanlavo.autograph.loginAndVip.model

/** 用户信息变化 */
class UserEvent
