/*
 * No-argument callback that launches refreshDay in the given scope and returns without waiting.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchRefresh(
        private val scope: CoroutineScope,
        private val engine: MobileCheckinCloudEngine?,
        private val day: String
) : () -> Unit {
        override fun invoke() {
                // Engine and day are fixed at construction.
                scope.launch { refreshDay(engine, day) }
        }
}
