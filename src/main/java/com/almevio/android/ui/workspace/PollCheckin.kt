/*
 * Refreshes the engine at once, then every 60 seconds, until cancellation or an exception ends the
 * loop.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.delay

internal suspend fun pollCheckin(engine: MobileCheckinCloudEngine) {
        while (true) {
                engine.refresh()
                delay(60_000)
        }
}
