package com.almevio.android.ui.todo

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.almevio.android.data.model.Todo

fun GridItemsSpanSelector(
    span: (Todo) -> StaggeredGridItemSpan,
    items: List<Todo>
): (Int) -> StaggeredGridItemSpan = { index -> span(items[index]) }
