/*
 * Builds styled text in steps. Each append records where its text begins, and every setter spans
 * from that point to the current end, so styles apply only to the latest appended piece.
 */
package com.lanlavo.autograph.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * 富文本拼接：set* 作用于最近一次 append 的文字。
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence) = apply {
        start = builder.length
        builder.append(text)
    }

    /**
     * The latest append must be non-empty, because the platform rejects zero-length spans with
     * this flag. The flag also keeps later appends outside the span.
     */
    private fun setSpan(span: Any) = apply { builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun setFontSize(size: Int, isSp: Boolean) = setSpan(AbsoluteSizeSpan(size, isSp))

    fun setForegroundColor(color: Int) = setSpan(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan) = setSpan(span)

    /**
     * Returns the live builder, not a copy, so later appends change text already handed out.
     */
    fun create(): SpannableStringBuilder = builder
}
