package com.core.net.widget

import com.bumptech.glide.request.target.Target

object AdSlot {
    /** 图片加载尺寸：原图大小 */
    const val SLOT_ID = Target.SIZE_ORIGINAL
}
