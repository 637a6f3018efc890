/*
 * Refreshes one day through the engine; a null engine does nothing.
 */
package com.almevio.android.ui.workspace

private suspend fun refreshDay(engine: MobileCheckinCloudEngine?, day: String) {
        engine?.refresh(day)
}
