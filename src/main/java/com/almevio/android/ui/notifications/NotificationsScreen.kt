/*
 * The notices screen (route "notifications"): the account's notices with the unread count, a
 * notice's detail (opening it marks it read), load errors with retry, and refresh. The list's
 * pieces are the MobileNoticeContent* lambdas; NotificationViewModel holds the state.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.data.model.AppNotification
import com.almevio.android.viewmodel.NotificationViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val viewModel: NotificationViewModel = viewModel(factory = NotificationViewModel.factory(context))
    val state by viewModel.state.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadNotifications() }
    MobileNoticeContent(
        state = state,
        onClose = onBack,
        onRefresh = viewModel::loadNotifications,
        onOpen = viewModel::select,
        onBack = viewModel::back,
        onRetryRead = viewModel::retryRead,
    )
}

@Composable
internal fun MobileNoticeContent(
    state: MobileNoticeState,
    onClose: () -> Unit = MobileNoticeContentLambda1,
    onRefresh: () -> Unit = MobileNoticeContentLambda2,
    onOpen: (Int) -> Unit = MobileNoticeContentLambda3,
    onBack: () -> Unit = MobileNoticeContentLambda4,
    onRetryRead: () -> Unit = MobileNoticeContentLambda5,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("公告通知") },
                navigationIcon = { MobileNoticeContent6_1(onClose)() },
                actions = { MobileNoticeContent6_2(onRefresh, state)(this) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            content = noticeListContent(state, onRefresh, onBack, onRetryRead, onOpen),
        )
    }
}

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

@Composable
private fun LazyItemScope.ErrorItem(text: String, onRefresh: () -> Unit) =
    Column { MobileNoticeContent7_1_1_1(text, onRefresh)(this@ErrorItem) }

@Composable
private fun LoadingItem() =
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
private fun LazyItemScope.BackItem(onBack: () -> Unit) = MobileNoticeContent7_1_2(onBack)(this)

@Composable
private fun LazyItemScope.DetailHeaderItem(selected: AppNotification) = Column {
    MobileNoticeContent7_1_3(selected)(this@DetailHeaderItem)
    MobileNoticeContent7_1_4(selected)(this@DetailHeaderItem)
}

@Composable
private fun LazyItemScope.DetailBodyItem(selected: AppNotification) =
    Box(Modifier.padding(vertical = 12.dp)) { MobileNoticeContent7_1_5(selected)(this@DetailBodyItem) }

@Composable
private fun DetailActionsItem(selected: AppNotification) {
    if (selected.isRead) Text("已读", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun ReadingItem() =
    Text("正在标记已读…", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
private fun LazyItemScope.ReadErrorItem(onRetryRead: () -> Unit, text: String) =
    MobileNoticeContent7_1_6_1(onRetryRead, text)(this)

@Composable
private fun EmptyItem() =
    Text("暂无公告", Modifier.padding(vertical = 24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)

@Composable
private fun NotificationRowItem(notification: AppNotification, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot marks an unread notice.
        Box(
            Modifier.size(8.dp).background(
                if (notification.isRead) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.primary,
                CircleShape,
            )
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                notification.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold,
            )
            Text(
                notification.content,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(formatNotifDateFull(notification.publishedAt), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A notice's publish time ("2024-05-01T08:30:00Z", UTC) as local "yyyy-MM-dd HH:mm". */
internal fun formatNotifDateFull(publishedAt: String): String = try {
    val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(utc.parse(publishedAt.take(19))!!)
} catch (e: Exception) {
    publishedAt.take(10)
}
