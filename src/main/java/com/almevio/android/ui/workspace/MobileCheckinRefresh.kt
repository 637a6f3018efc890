/*
 * Refreshes the given cloud check-in engine, and does nothing when it is null.
 */
package com.almevio.android.ui.workspace

internal suspend fun refreshMobileCheckinEngine(engine: MobileCheckinCloudEngine?) {
    engine?.refresh()
}
