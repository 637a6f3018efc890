package com.almevio.android.ui.notifications

import kotlinx.coroutines.flow.MutableStateFlow

/** 公告已读状态变化时递增的版本号。 */
object MobileNoticeEvents { val version = MutableStateFlow(0); fun changed() { version.value += 1 } }
