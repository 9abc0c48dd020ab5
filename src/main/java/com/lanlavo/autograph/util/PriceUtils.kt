/*
 * Subtracts two prices with BigDecimal, rounding half-up to the requested number of decimals.
 */
package com.lanlavo.autograph.util

import java.math.BigDecimal
import java.math.RoundingMode

object PriceUtils {
    /**
     * a - b，保留 scale 位小数；结果为负或无法计算时返回 null。
     */
    @JvmStatic
    fun subtract(a: Double, b: Double, scale: Int): String? = try {
        // Building each value from toString keeps the double's shortest decimal text, so 0.3 minus
        // 0.1 at scale 2 gives 0.20.
        val result = BigDecimal(a.toString()).subtract(BigDecimal(b.toString())).setScale(scale, RoundingMode.HALF_UP)
        if (result.signum() < 0) null else result.toPlainString()
    } catch (e: Exception) {
        // NaN or infinite inputs make BigDecimal throw, and they end up here as null.
        null
    }
}
