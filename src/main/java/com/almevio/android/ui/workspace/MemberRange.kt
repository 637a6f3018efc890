package com.almevio.android.ui.workspace

/** 会员状态：是否有效，以及免费天数 */
data class MemberRange(val active: Boolean, val freeDays: Int)
