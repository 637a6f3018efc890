package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.TodoItemCell(
    index: Int,
    items: List<MobileTagChronicleRules.TodoItem>,
    onOpenTodo: (MobileTagChronicleRules.TodoItem) -> Unit,
    scheme: ColorScheme
) {
    // Throws if index is outside items, so the index must come from the same list.
    val item = items[index]
    // Keyed on item and callback, the same click lambda survives recompositions until either
    // changes.
    val openTodo = remember(item, onOpenTodo) { { onOpenTodo(item) } }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = openTodo),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        border = BorderStroke(0.5.dp, scheme.outlineVariant)
    ) {
        TodoItemContent(item, scheme)()
    }
}
