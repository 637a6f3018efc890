/*
 * Renders the tag library screen: group lists and totals are worked out from the library snapshot
 * through MobileLibraryRules, then passed with every callback to MobileTagLibraryContentItems inside a
 * LazyColumn under a top bar. The search text and expanded categories live in remembered state
 * that the list items can change, and each change recomputes only the values keyed on it. With no
 * snapshot, the group lists are empty and the counts are zero.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// The MobileTagLibraryContent screen: it derives the tag groups, totals and
// bar data from the library state, then lays out the top bar and the scrollable list.
@Composable
fun MobileTagLibraryContent(
    state: MobileLibraryState,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onAdd: () -> Unit = {},
    onAction: (String) -> Unit = {},
    onTools: () -> Unit = {},
    onMembership: () -> Unit = {},
    onChronicle: (String) -> Unit = {},
    onChild: (String) -> Unit = {},
    onOpenAdvisor: (Int) -> Unit = {}
) {
    // Both states go to MobileTagLibraryContentItems as MutableState objects, so the list can write them; a new
    // query value reruns filteredGroups and then maxMinutes.
    val query = remember { mutableStateOf("") }
    val expandedCategories = remember { mutableStateOf(setOf<String>()) }
    val cs = MaterialTheme.colorScheme
    // Keyed only on the snapshot, so typing a search never recomputes these groups or the totals
    // built from them.
    val fullGroups = remember(state.snapshot) {
        state.snapshot?.let { MobileLibraryRules.groups(it.account, it.stats, "") } ?: emptyList()
    }
    val filteredGroups = remember(state.snapshot, query.value) {
        state.snapshot?.let { MobileLibraryRules.groups(it.account, it.stats, query.value) } ?: emptyList()
    }
    // Counts the tags returned by canonicalTags, which need not match the number of groups.
    val totalTags = remember(state.snapshot) {
        state.snapshot?.let { MobileLibraryRules.canonicalTags(it.account.tags).size } ?: 0
    }
    val totalMinutes = remember(fullGroups) { fullGroups.sumOf { it.minutes } }
    val usedCount = remember(fullGroups) { fullGroups.count { it.minutes > 0 } }
    // Never below 1.0: an empty list or all-zero minutes gives 1.0, while minutes 30.0 and 90.0
    // give 90.0.
    val maxMinutes = remember(filteredGroups) { filteredGroups.maxOfOrNull { it.minutes }?.coerceAtLeast(1.0) ?: 1.0 }
    // Keeps the first six groups with minutes above zero, in the order fullGroups already has.
    val topGroups = remember(fullGroups) { fullGroups.filter { it.minutes > 0 }.take(6) }
    val basePad = 4.dp
    val iosHorizontalPadding = 14.dp
    val iosStackSpacing = 10.dp
    Scaffold(
        modifier = Modifier.mobileCanvasBackground(),
        topBar = {
            TopAppBar(
                title = { Text("标签库") },
                navigationIcon = { BackIconButton(onBack)() },
                actions = { TagLibraryTopBarActions(onAdd, state, onTools)(this) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = iosHorizontalPadding, top = basePad, end = iosHorizontalPadding, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(iosStackSpacing)
        ) {
            // Argument order must match MobileTagLibraryContentItems' parameters, because several adjacent
            // arguments share a type.
            MobileTagLibraryContentItems(state, state.snapshot, filteredGroups, cs, topGroups, totalMinutes, totalTags, usedCount, onOpenAdvisor, onAdd,
                query, onRetry, maxMinutes, expandedCategories, onAction, onChronicle, onChild, onMembership)(this)
        }
    }
}
