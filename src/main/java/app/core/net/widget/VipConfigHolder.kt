/*
 * Holds one shared, nullable VIP configuration that stays null until it is assigned.
 */
package app.core.net.widget

import com.lanlavo.autograph.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    @JvmStatic
    var vipConfig: VipConfigModel? = null
}
