/*
 * Shows the newest timeline sync event of MobileTodoTimelineSyncBus as a bar at the bottom of the
 * main graph: the server's message, or the task and its time range when the message is blank.
 * Dismissing it clears the bus. Composed beside the NavHost, so it stays whatever route shows.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MobileTodoTimelineSyncHost() {
    val event by MobileTodoTimelineSyncBus.current.collectAsState()
    val current = event ?: return
    val range = MobileTodoTimelineSyncRules.formatRange(current.startTime, current.endTime)
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Snackbar(action = { TextButton(onClick = MobileTodoTimelineSyncBus::clear) { Text("知道了") } }) {
            Text(current.message.ifBlank { "${current.todoTitle} $range".trim() })
        }
    }
}
