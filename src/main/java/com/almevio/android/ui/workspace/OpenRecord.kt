/*
 * Fetches the engine's record and passes it to onOpen, unless the engine or the record is null.
 */
package com.almevio.android.ui.workspace

internal suspend fun openRecord(
        engine: MobileCheckinCloudEngine?,
        onOpen: (String) -> Unit
) {
        engine?.record()?.let(onOpen)
}
