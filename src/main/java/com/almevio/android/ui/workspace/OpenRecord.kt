/*
 * Fetches the engine's record and passes it to onOpen, unless the engine or the record is null.
 */
package com.almevio.android.ui.workspace

private suspend fun openRecord(
        engine: MobileCheckinCloudEngine?,
        onOpen: (String) -> Unit
) {
        engine?.record()?.let(onOpen)
}
