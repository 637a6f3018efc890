/*
 * Error card shared by workspace lists: the message and a retry button.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Draws the message in the theme's error container colors and adds a text button below it. The
 * card fills the available width and keeps no state of its own.
 */
@Composable
fun MobileErrorCard(message: String, onRetry: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cs.errorContainer)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(message, color = cs.onErrorContainer, fontSize = 13.sp)
            // The button only forwards to onRetry. The card stays on screen until the caller stops
            // composing it, for example after a successful reload.
            TextButton(onClick = onRetry) { Text("重试") }
        }
    }
}
