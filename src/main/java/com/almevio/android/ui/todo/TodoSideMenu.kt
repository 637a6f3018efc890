/*
 * The todo screen's drawer: the four tabs and the week range, the inbox categories (select, add,
 * delete) and the statistics entry.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.InboxCategory
import com.almevio.android.viewmodel.TodoViewModel

/**
 * Apart from the draft category name, the drawer holds no state. Highlighting follows the passed
 * selectedTab, timeRange and selectedCategoryId, and every choice is reported back through the
 * callbacks.
 */
@Composable
fun TodoSideMenu(
    selectedTab: TodoViewModel.TodoTab,
    timeRange: TodoViewModel.TimeRange,
    categories: List<InboxCategory>,
    selectedCategoryId: Int?,
    onTabSelected: (TodoViewModel.TodoTab) -> Unit,
    onWeekSelected: () -> Unit,
    onCategorySelected: (Int?) -> Unit,
    onAddCategory: (String) -> Unit,
    onDeleteCategory: (Int) -> Unit,
    onStatsClick: () -> Unit = {}
) {
    // This is the draft text for a new category. It uses plain remember, so it survives
    // recomposition but is lost when the drawer leaves composition.
    var newCategory by remember { mutableStateOf("") }
    ModalDrawerSheet {
        // The column scrolls so that a long category list and the add field below it stay
        // reachable.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
            Text("待办", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
            // "今日" and "本周" both belong to the TODAY tab and are told apart by timeRange. With
            // TODAY and WEEK only the week item is highlighted, and with TODAY and any other range
            // only the today item. On other tabs neither is highlighted.
            val isToday = selectedTab == TodoViewModel.TodoTab.TODAY
            NavigationDrawerItem(label = { Text("今日") }, selected = isToday && timeRange != TodoViewModel.TimeRange.WEEK,
                onClick = { onTabSelected(TodoViewModel.TodoTab.TODAY) })
            // Week selection goes through its own callback rather than onTabSelected, so the
            // caller is left to set both the tab and the WEEK range.
            NavigationDrawerItem(label = { Text("本周") }, selected = isToday && timeRange == TodoViewModel.TimeRange.WEEK,
                onClick = onWeekSelected)
            NavigationDrawerItem(label = { Text("收集箱") }, selected = selectedTab == TodoViewModel.TodoTab.INBOX,
                onClick = { onTabSelected(TodoViewModel.TodoTab.INBOX) })
            NavigationDrawerItem(label = { Text("日历") }, selected = selectedTab == TodoViewModel.TodoTab.CALENDAR,
                onClick = { onTabSelected(TodoViewModel.TodoTab.CALENDAR) })
            NavigationDrawerItem(label = { Text("历史") }, selected = selectedTab == TodoViewModel.TodoTab.HISTORY,
                onClick = { onTabSelected(TodoViewModel.TodoTab.HISTORY) })
            // Statistics is never shown as selected. It only fires onStatsClick, which does
            // nothing unless the caller supplies it.
            NavigationDrawerItem(label = { Text("统计") }, selected = false, onClick = onStatsClick)
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            Text("收集箱分类", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(12.dp))
            // A null id means all categories, and that null is passed as-is to onCategorySelected.
            NavigationDrawerItem(label = { Text("全部分类") }, selected = selectedCategoryId == null,
                onClick = { onCategorySelected(null) })
            // Selection is matched by category id. The delete icon in the badge slot calls
            // onDeleteCategory straight away, with no confirmation step in this drawer.
            categories.forEach { category ->
                NavigationDrawerItem(
                    label = { Text(category.name) },
                    selected = selectedCategoryId == category.id,
                    onClick = { onCategorySelected(category.id) },
                    badge = {
                        IconButton(onClick = { onDeleteCategory(category.id) }) {
                            // The category name is part of the description, so each delete button
                            // has a distinct accessibility label.
                            Icon(Icons.Default.Delete, contentDescription = "删除分类${category.name}")
                        }
                    }
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = newCategory,
                    onValueChange = { newCategory = it },
                    placeholder = { Text("新分类") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // Blank input is never sent. Other input is trimmed first, so "  Work " is added
                // as "Work". The field is cleared in both cases, and duplicate names are not
                // checked here.
                IconButton(onClick = {
                    if (newCategory.isNotBlank()) onAddCategory(newCategory.trim())
                    newCategory = ""
                }) {
                    Icon(Icons.Default.Add, contentDescription = "添加分类")
                }
            }
        }
    }
}
