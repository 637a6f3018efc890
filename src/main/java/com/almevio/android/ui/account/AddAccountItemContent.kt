/*
 * Renders the add-account entry as a full-width white card with rounded corners below an 8 dp
 * spacer. Tapping the card calls the given callback through AddAccountClick.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlin.Unit

internal class AddAccountItemContent(private val onAddAccount: () -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(8.dp))
        // The click wrapper is remembered with the callback as its key. Recompositions reuse the
        // same wrapper until a different callback is passed in. The card's inside is drawn by
        // AddAccountCardContent.
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable(onClick = remember(onAddAccount) { AddAccountClick(onAddAccount) }),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            content = { AddAccountCardContent() },
        )
    }
}
