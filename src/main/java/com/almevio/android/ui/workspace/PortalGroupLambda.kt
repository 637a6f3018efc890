/*
 * Draws one group of a lazy list from a Gson array. For index i it reads that group's title and
 * question array and shows them inside a PortalCard, one PublicQuestion per entry.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonArray

internal class PortalGroupLambda(
    private val groups: JsonArray,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$items`: LazyItemScope,
        i: Int
    ) {
        // Each group must be a JSON object that holds a string title and an items array. The
        // list's item count must not be larger than groups.size(), or the indexing here fails.
        val g = groups[i].asJsonObject
        PortalCard {
            Text(g["title"].asString, style = MaterialTheme.typography.titleMedium)
            g["items"].asJsonArray.forEach { q ->
                PublicQuestion(q.asJsonObject)
            }
        }
    }
}
