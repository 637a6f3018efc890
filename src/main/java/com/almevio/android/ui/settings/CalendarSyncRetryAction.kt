/*
 * Wraps reverseMirror.retry() as a suspend lambda with a CoroutineScope receiver; the scope
 * argument goes unused, so the retry runs in whichever coroutine calls it.
 */
package com.almevio.android.ui.settings

import com.almevio.android.data.manager.CalendarReverseSync
import kotlinx.coroutines.CoroutineScope

/** 重试反向同步，等价于 reverseMirror.retry()。 */
internal class CalendarSyncRetryAction(
    private val reverseMirror: CalendarReverseSync,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        reverseMirror.retry()
    }
}
