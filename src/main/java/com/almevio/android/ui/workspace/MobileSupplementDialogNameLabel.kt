/*
 * Composes one small line of text with the name read from the given JSON object, padded and
 * coloured with the theme's onSurface colour.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

// Read-only label showing the entry's name.
internal class MobileSupplementDialogNameLabel(
    private val q: JsonObject,
) {
    @Composable
    operator fun invoke() {
        // The name is read from q on every composition, so it always matches the object's current
        // contents.
        Text(
            text = text(q, "name"),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
        )
    }
}
