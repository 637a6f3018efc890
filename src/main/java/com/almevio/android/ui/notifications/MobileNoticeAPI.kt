/*
 * Declares suspending calls to list an owner's notifications and mark one read.
 */
package com.almevio.android.ui.notifications

import com.almevio.android.data.model.NotificationsData

interface MobileNoticeAPI {
    suspend fun list(owner: String): NotificationsData

    suspend fun read(id: Int, owner: String)
}
