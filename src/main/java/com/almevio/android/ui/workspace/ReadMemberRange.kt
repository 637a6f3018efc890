/*
 * Reads the account's membership range (active, free history days) from subscription/info for the
 * screens that gate member-only periods and history.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import com.almevio.android.ui.notifications.MobileNoticeRequests

/** 读取会员状态；未登录或未能读取时为 null。 */
suspend fun readMemberRange(context: Context, token: String?): MemberRange? {
    if (token.isNullOrBlank()) return null
    return runCatching {
        val response = MobileNoticeRequests.library(token).get("subscription/info")
        val info = MobileMemberInfo.parse(response.body()?.takeIf { response.isSuccessful } ?: return null)
        MemberRange(info.active, info.limits.get("freeHistoryDays").libNumber()?.toInt() ?: 30)
    }.getOrNull()
}
