/*
 * Builds the rows of the community screen's lazy list from one MobileCommunityState snapshot,
 * picking which rows appear by a fixed order of flags. Error, notice and loading rows come first
 * and can stack. After them exactly one view is added: composing, a selected item, an open thread,
 * a selected notice, or the main feed when allowed, and the first true flag wins. Every row gets
 * the shared action callback, and the own-view filter is read from a MutableState the caller owns.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

/**
 * Implements the function type that takes LazyListScope, so an instance can be passed wherever
 * list content is expected. busy and onText reach only the composing row, and onReplyText reaches
 * only the two reply rows.
 */
internal class MobileCommunityContentLazyColumn(
    private val state: MobileCommunityState,
    private val onAction: (String, JsonObject?) -> Unit,
    private val colors: ColorScheme,
    private val media: @Composable (List<String>, Boolean) -> Unit,
    private val busy: Boolean,
    private val onText: (String) -> Unit,
    private val onReplyText: (String, Boolean) -> Unit,
    private val mineFilterState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // A non-null error adds a row but does not stop the rest of the list from being built,
            // so the error and the content can show together.
            state.error?.let { error ->
                item {
                    MobileCommunityContentError(
                        error = error,
                        onAction = onAction,
                    )
                }
            }
            if (state.notice.isNotBlank()) {
                item {
                    MobileCommunityContentItem2(state, colors)
                }
            }
            // The loading row sits above whichever branch follows. The empty-placeholder rows
            // further down also check loading, so they stay hidden while it is true.
            if (state.loading) {
                item {
                    MobileCommunityContentItem3(colors)
                }
            }
            // Composing takes precedence: while it is true, no selected item, thread, notice or
            // feed rows are added, even if their state is set.
            if (state.composing) {
                item {
                    MobileCommunityContentItem4(
                        state = state,
                        colors = colors,
                        media = media,
                        onAction = onAction,
                        busy = busy,
                        onText = onText,
                    )
                }
            } else {
                val selected = state.selected
                if (selected != null) {
                    item {
                        MobileCommunityContentItem5(onAction, state)
                    }
                    item {
                        MobileCommunityContentItem6(state, media, onAction)
                    }
                    item(
                    ) {
                        TfHairline()
                    }
                    // Keys come from each row's id field. Compose lazy lists throw on duplicate
                    // keys, so ids must be unique within each list.
                    items(
                        state.comments,
                        key = { text(it, "id") },
                    ) { row ->
                        MobileCommunityContentRow4(
                            row = row,
                            state = state,
                            colors = colors,
                            onAction = onAction,
                        )
                    }
                    // The pager row shows only while a next-comments cursor exists. The cursor
                    // value itself is not used here.
                    state.nextComments?.let {
                        item {
                            MobileCommunityContentItem9(onAction, state)
                        }
                    }
                    item {
                        MobileCommunityContentItem10(
                            state = state,
                            onReplyText = onReplyText,
                            onAction = onAction,
                            colors = colors,
                        )
                    }
                    item {
                        MobileCommunityContentItem11(state, onAction)
                    }
                } else if (state.thread != null) {
                    item {
                        MobileCommunityContentItem12(onAction, state)
                    }
                    item {
                        MobileCommunityContentItem13(state, media)
                    }
                    // As with comments, a non-null nextThread only decides whether the fetch-more
                    // row is shown.
                    state.nextThread?.let {
                        item {
                            MobileCommunityContentItem14(onAction, state)
                        }
                    }
                    items(
                        state.threadRows,
                        key = { text(it, "id") },
                    ) { row ->
                        MobileCommunityContentRow8(
                            row = row,
                            colors = colors,
                        )
                    }
                    item {
                        MobileCommunityContentItem17(state, onReplyText, onAction)
                    }
                    item {
                        MobileCommunityContentItem18(state, onAction)
                    }
                } else if (state.selectedNotice != null) {
                    item {
                        MobileCommunityContentItem19(onAction)
                    }
                    item {
                        MobileCommunityContentItem20(state, colors)
                    }
                } else if (state.allowed) {
                    // Reached only when nothing is composing, selected or opened and allowed is
                    // true. When allowed is false, the list holds just the status rows above.
                    item {
                        MobileCommunityContentItem21(
                            colors = colors,
                            state = state,
                            onAction = onAction,
                        )
                    }
                    // The feedback tab gets an extra row before the shared posts and feedback
                    // list, but not in the own view.
                    if (!state.mine && state.tab == "feedback") {
                        item {
                            MobileCommunityContentItem22(state, onAction, colors)
                        }
                    }
                    if (state.mine) {
                        item {
                            MobileCommunityContentItem23(mineFilterState, colors)
                        }
                    }
                    // Outside the own view, tabs other than discussion and feedback show a flat
                    // list: announcements shows notices, and any other tab value shows messages.
                    // When mine is true this branch is always skipped. Example: tab announcements
                    // with mine false lists notices, while tab discussion falls to the else
                    // branch.
                    if (!state.mine && state.tab !in listOf("discussion", "feedback")) {
                        if (state.tab == "announcements") {
                            items(
                                state.notices,
                                key = { text(it, "id") },
                            ) { row ->
                                MobileCommunityContentRow20(
                                    row = row,
                                    colors = colors,
                                    onAction = onAction,
                                )
                            }
                            // The empty row appears only after loading ends and the notice list is
                            // still empty.
                            if (state.notices.isEmpty() && !state.loading) {
                                item(
                                ) {
                                    MobileCommunityContentItem35(colors)
                                }
                            }
                        } else {
                            items(
                                state.messages,
                                key = { text(it, "id") },
                            ) { row ->
                                MobileCommunityContentRow24(
                                    row = row,
                                    colors = colors,
                                    onAction = onAction,
                                )
                            }
                            if (state.messages.isEmpty() && !state.loading) {
                                item(
                                ) {
                                    MobileCommunityContentItem38(colors)
                                }
                            }
                        }
                    } else {
                        // This branch serves the discussion and feedback tabs, and the own view
                        // whatever its tab.
                        item {
                            MobileCommunityContentItem24(state, colors, onAction)
                        }
                        // In the own view only entries of the chosen kind are listed
                        val filteredPosts = state.posts.filter { post ->
                            !state.mine || mineFilterState.value == "all" || text(post, "kind") == mineFilterState.value
                        }
                        // Example: with mine true and the filter set to private, only posts whose
                        // kind field is private are listed. With mine false, every post is kept.
                        items(
                            filteredPosts,
                            key = { text(it, "id") },
                        ) { row ->
                            MobileCommunityContentRow12(
                                row = row,
                                media = media,
                                onAction = onAction,
                            )
                        }
                        // The predicate ignores the item, so feedback is kept or dropped as a
                        // whole. All of it stays when mine is false or the filter is all or
                        // private, and none of it stays for any other filter value.
                        val filteredFeedbacks = state.feedbacks.filter {
                            !state.mine || mineFilterState.value == "all" || mineFilterState.value == "private"
                        }
                        items(
                            filteredFeedbacks,
                            key = { text(it, "id") },
                        ) { row ->
                            MobileCommunityContentRow16(
                                row = row,
                                colors = colors,
                                onAction = onAction,
                            )
                        }
                        // Tests the unfiltered posts and feedbacks, so this row appears only when
                        // both source lists are empty and loading has finished, whatever the
                        // own-view filter is.
                        if (state.posts.isEmpty() && state.feedbacks.isEmpty() && !state.loading) {
                            item(
                            ) {
                                MobileCommunityContentItem31(colors)
                            }
                        }
                        // One load-more row serves both lists and shows while either cursor is
                        // non-null.
                        if (state.nextPosts != null || state.nextFeedback != null) {
                            item {
                                MobileCommunityContentItem32(onAction, state)
                            }
                        }
                    }
                }
            }
        }
    }
}
