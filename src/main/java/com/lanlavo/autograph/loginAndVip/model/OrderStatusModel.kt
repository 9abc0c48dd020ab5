/*
 * Order status reply: code for the call and data for the payment state.
 */
package com.lanlavo.autograph.loginAndVip.model

/** 订单状态（orderApi/getOrderStatus），data 为 2 表示已支付 */
class OrderStatusModel {
    val code: Int = 0
    val data: Int = 0
}
