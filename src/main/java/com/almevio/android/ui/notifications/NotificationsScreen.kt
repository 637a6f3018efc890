package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

private fun noticeListContent(
  state: MobileNoticeState,
  onRefresh: () -> Unit,
  onBack: () -> Unit,
  onRetryRead: () -> Unit,
  onOpen: (Int) -> Unit,
): LazyListScope.() -> Unit = {
    val error = state.error
    if (error != null) item { ErrorItem(error, onRefresh) }
    if (state.loading) item { LoadingItem() }
    val selected = state.selected
    if (selected != null) {
      item { BackItem(onBack) }
      item { DetailHeaderItem(selected) }
      item { DetailBodyItem(selected) }
      item { DetailActionsItem(selected) }
      if (state.reading.contains(selected.id)) item { ReadingItem() }
      val readError = state.readErrors[selected.id]
      if (readError != null) item { ReadErrorItem(onRetryRead, readError) }
    } else {
      item {
        Text(
          text =
            "\u4ea7\u54c1\u66f4\u65b0\u4e0e\u91cd\u8981\u516c\u544a" +
              if (state.unreadCount > 0) " \u00b7 ${state.unreadCount} \u6761\u672a\u8bfb" else "",
          style = MaterialTheme.typography.bodyMedium,
        )
      }
      if (state.loaded && state.list.isEmpty() && state.error == null) item { EmptyItem() }
      items(state.list, key = { it.id }) { notification ->
        NotificationRowItem(notification, onOpen = { onOpen(notification.id) })
      }
    }
}
