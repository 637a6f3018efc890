/*
 * Non-suspending form of the retry: each call launches a new coroutine on reverseScope, so the
 * caller returns at once.
 */
package com.almevio.android.ui.settings

import com.almevio.android.data.manager.CalendarReverseSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 在 IO 线程上重试反向同步。 */
internal class CalendarReverseSyncAction(
    private val reverseScope: CoroutineScope,
    private val reverseMirror: CalendarReverseSync,
) : () -> Unit {
    override fun invoke() {
        // Dispatchers.IO keeps the retry off the main thread, and cancelling reverseScope cancels
        // any retry still running.
        reverseScope.launch(Dispatchers.IO) {
            reverseMirror.retry()
        }
    }
}
