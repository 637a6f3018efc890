/*
 * Shows a full-screen plan or check-in screen whenever the shared pending requests in
 * MobilePlanner and MobileCheckins are set, and clears each request on back or when this
 * composable leaves composition.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
internal fun MobileIncrementDestinations() {
    val planRequest by MobilePlanner.pending.collectAsState()
    val checkinRequest by MobileCheckins.pending.collectAsState()

    // Clearing both requests on dispose keeps a stale request from reopening its screen the next
    // time this composable appears.
    DisposableEffect(Unit) {
        onDispose {
            MobilePlanner.pending.value = null
            MobileCheckins.pending.value = null
        }
    }

    planRequest?.let { request ->
        MobilePlanScreen(
            day = request.day,
            todoId = request.todoId,
            blockId = request.blockId,
            onBack = { MobilePlanner.pending.value = null },
        )
    }
    checkinRequest?.let { checkinId ->
        MobileCheckinScreen(
            day = checkinId,
            onBack = { MobileCheckins.pending.value = null },
        )
    }
}
