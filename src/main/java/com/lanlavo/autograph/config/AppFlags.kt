/*
 * Holds one process-wide flag, exposed to Java as a plain static field.
 */
package com.lanlavo.autograph.config

object AppFlags {
    /** 是否还要弹会员弹窗，开通会员后置为 false */
    @JvmField
    var showVipDialog = true
}
