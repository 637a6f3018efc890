package com.almevio.android.ui.workspace

import android.content.Context
import com.almevio.android.ui.notifications.MobileNoticeRequests

/** 会员状态：是否有效，以及免费天数 */
data class MemberRange(val active: Boolean, val freeDays: Int)

/** Reads the member range from subscription/info's access block for the token; null when unread. */
suspend fun Context.readMemberRange(token: String): MemberRange? {
    if (token.isBlank()) return null
    val response = runCatching { MobileNoticeRequests.api(token).getSubscriptionInfo() }.getOrNull() ?: return null
    val access = response.body()?.takeIf { response.isSuccessful && it.success }?.data?.access ?: return null
    return MemberRange(access.active == true, access.historyDays ?: 30)
}

/** The same read for callers holding the context and a token that may be missing. */
@JvmName("readMemberRangeOf")
suspend fun readMemberRange(context: Context, token: String?): MemberRange? = token?.let { context.readMemberRange(it) }
