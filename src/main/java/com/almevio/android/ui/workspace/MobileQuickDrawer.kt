/*
 * The home screen's quick-button strip and drawer: the entry shows one colour dot per button and
 * opens the drawer; the drawer lists the buttons (tap records or starts a timer, long-press
 * manages one), shows the last feedback and closes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.QuickButton

/**
 * The whole row is one tap target that opens the drawer. Each Long becomes a colour through
 * Color(Long), one dot per entry in list order, so an empty list shows only the text.
 */
@Composable
fun MobileQuickEntry(colors: List<Long>, onOpenDrawer: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenDrawer).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        colors.forEach { Box(Modifier.size(10.dp).background(Color(it), CircleShape)) }
        Text("展开快捷按钮", style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * combinedClickable, which gives each button its tap and long press, needs the
 * ExperimentalFoundationApi opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MobileQuickDrawer(
    buttons: List<QuickButton>,
    tagColors: Map<String, String>,
    onClose: () -> Unit,
    onManage: (QuickButton) -> Unit,
    feedback: String?,
    onButton: (QuickButton) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("快捷记录", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                TextButton(onClick = onClose) { Text("收起") }
            }
            // Rows follow the order of buttons. A tap hands the button to onButton, and a long
            // press hands it to onManage.
            buttons.forEach { button ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .combinedClickable(onClick = { onButton(button) }, onLongClick = { onManage(button) })
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The dot's colour key is the button's first tag; a button with no tags uses
                    // "quick:" plus its id, e.g. id 7 gives "quick:7". MobileDonutLayout.tagColor
                    // resolves that key against tagColors.
                    Box(Modifier.size(10.dp).background(Color(MobileDonutLayout.tagColor(button.tags.firstOrNull() ?: "quick:${button.id}", tagColors)), CircleShape))
                    // The label is the button's icon text, a space, then its name.
                    Text("${button.icon} ${button.name}")
                }
            }
            // The feedback line appears only when the caller passes a message, so null hides it.
            feedback?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        }
    }
}
