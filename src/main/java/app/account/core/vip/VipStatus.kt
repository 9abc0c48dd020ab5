package app.account.core.vip

import app.account.UserManager

/** 会员状态 */
object VipStatus {
    /** 当前用户不是会员时为 true（非会员才自动领取优惠券） */
    @JvmStatic
    fun markNotVip(): Boolean = !UserManager.getInstance().isVip
}
