/*
 * Builds the tag library's lazy list rows in a fixed order: header, then the advisor, search bar,
 * an error row, a loading row, one row per group, an empty-state row, archived rows and actions, a
 * footer, and a bottom row. Every value and callback comes in through the constructor, and each
 * row receives only the pieces it needs. The conditions are evaluated each time invoke runs
 * against a LazyListScope, so rows appear or disappear according to the state, snapshot and groups
 * passed in.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

internal class MobileTagLibraryContentItems(
    private val state: MobileLibraryState,
    private val snapshot: MobileLibrarySnapshot?,
    private val groups: List<MobileTagGroup>,
    private val colors: ColorScheme,
    private val barGroups: List<MobileTagGroup>,
    private val totalMinutes: Double,
    private val totalTags: Int,
    private val usedGroups: Int,
    private val onOpenAdvisor: (Int) -> Unit,
    private val onAdd: () -> Unit,
    private val query: MutableState<String>,
    private val onRetry: () -> Unit,
    private val maxGroupMinutes: Double,
    private val expanded: MutableState<Set<String>>,
    private val onAction: (String) -> Unit,
    private val onChronicle: (String) -> Unit,
    private val onChild: (String) -> Unit,
    private val onMembership: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
    scope.item {
        snapshot?.let { BarChartSurface(colors, barGroups, totalMinutes, state, it, totalTags, usedGroups)(this) }
    }
    // Needs both the loaded flag and a non-null snapshot, so a loaded state without a snapshot
    // shows no advisor row.
    if (state.loaded && snapshot != null) {
        scope.item {
            MobileTagGuideBannerCard(MobileTagAdvisorRules.evaluateGuide(snapshot.account.tags, snapshot.account.archived), onOpenAdvisor)
        }
    }
    scope.item {
        TagLibraryItem(colors, state, onAdd, query)
    }
    // The error row is added alongside the group rows, not instead of them, so the list still
    // shows any groups after a failure.
    state.error?.let { saveError ->
        scope.item {
            TagLibraryErrorItem(saveError, onRetry)
        }
    }
    if (state.loading) {
        scope.item {
            MobileTagLibraryLoading(colors = colors)
        }
    }
    // Group names serve as item keys, so they must be unique within the list, since Compose lazy
    // lists throw on a duplicate key.
    scope.items(
        count = groups.size,
        key = { index -> groups[index].name },
        contentType = { null }
    ) { index ->
        val groupRowIndex = index
        val group0 = groups[groupRowIndex]
        val limit = maxGroupMinutes
        val expanded0 = expanded

        MobileTagGroupRow(group = group0,
            maxMinutes = limit,
            colors = colors,
            expanded = expanded0,
            query = query,
            state = state,
            onAction = onAction,
            onChronicle = onChronicle,
            onChild = onChild,
            snapshot = snapshot)
    }
    // Gated on loaded so that an empty group list before loading finishes does not show the empty
    // message.
    if (state.loaded) {
        val matchedGroups = groups
        if (matchedGroups.isEmpty()) {
            scope.item {
                MobileTagLibraryEmpty(
                    colors = colors,
                    query = query
                )
            }
        }
    }
    if (snapshot != null) {
        // The archived list and its actions are added together as two rows, and only when the
        // account's archived collection is non-empty.
        if (!snapshot.account.archived.isEmpty()) {
            scope.item {
                MobileTagLibraryArchived(
                    snapshot = snapshot,
                    colors = colors
                )
            }
            scope.item {
                ArchivedTagsFlow(snapshot, onAction, state, colors)(this)
            }
        }
    }
    if (snapshot != null) {
        // drill may be unset; only an explicit true hides the footer
        if (snapshot.drill != true) {
            scope.item {
                MobileTagLibraryFooter(
                    snapshot = snapshot,
                    onRetry = onRetry,
                    onMembership = onMembership
                )
            }
        }
    }
    // Added whatever the state, so it always ends the list.
    scope.item {
        MobileTagLibraryBottom(colors = colors)
    }
}
}
