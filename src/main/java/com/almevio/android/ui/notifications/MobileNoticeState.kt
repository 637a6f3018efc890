/*
 * What the notice engine publishes: the list for the current account, load/read progress and
 * errors, and the opened notice.
 */
package com.almevio.android.ui.notifications

import com.almevio.android.data.model.AppNotification

data class MobileNoticeState(
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
    val list: List<AppNotification> = emptyList(),
    val selectedID: Int? = null,
    val reading: Set<Int> = emptySet(),
    val readErrors: Map<Int, String> = emptyMap()
) {
    val selected: AppNotification? get() = list.firstOrNull { it.id == selectedID }
    val unreadCount: Int get() = list.count { !it.isRead }
}
