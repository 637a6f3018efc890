/*
 * Assembles the Me screen's lazy list in a fixed top-to-bottom order: header, optional lifetime
 * code, summary, divider, optional error, plan, tags, binding, community and the logout row. It
 * holds every value and shared MutableState the items need and hands each item class only the part
 * it uses. The MutableStates are passed by reference, so items and the screen read and write the
 * same state. The class is itself a LazyListScope extension lambda, so the caller passes an
 * instance as the LazyColumn content.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.ui.navigation.Screen

/** Builds the LazyColumn items of [MeContent]. */
internal class MeContentListBuilder(
    private val membership: SubscriptionDetail?,
    private val state: MeState,
    private val onNavigate: (Screen) -> Unit,
    private val colors: ColorScheme,
    private val joinDays: Int?,
    private val isPaid: Boolean,
    private val lifetimeCode: MutableState<String>,
    private val onRefresh: () -> Unit,
    private val expandAllTags: MutableState<Boolean>,
    private val tagColors: Map<String, String>,
    private val copiedWeb: MutableState<Boolean>,
    private val clipboard: ClipboardManager,
    private val binding: MutableState<Boolean>,
    private val communityUnread: Int,
    private val unreadCount: Int,
    private val confirmLogout: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) { with(lazyColumn) {
    item(
        content = MeLifetimeCardItem(
            onNavigate = onNavigate,
            colors = colors,
            state = state,
            joinDays = joinDays,
            isPaid = isPaid,
        )
    )
    // Lifetime code section: only for an active lifetime plan that has a non-blank code.
    membership?.takeIf { it.planType == "lifetime" && it.isActive }?.let { _ ->
        val code = lifetimeCode.value.takeIf { it.isNotBlank() }
        // code serves only as a presence check. The item reads lifetimeCode itself, not this
        // value. A null membership, a non-lifetime or inactive plan, or a blank code adds no item.
        if (code != null) {
            item(
                content = MeLifetimeBadgeItem(
                    state = state,
                    onNavigate = onNavigate,
                    lifetimeCode = lifetimeCode,
                )
            )
        }
    }
    // The summary and divider always follow the header, whether or not the lifetime item was
    // added.
    item(content = MeOverviewStatsItem(colors, state))
    item(content = MeContentDividerItem)
    // The error item appears only while state.error is non-null. It receives onRefresh, so the
    // item can call back into the caller.
    state.error?.let { err ->
        item(
            content = MeContentErrorItem(
                colors = colors,
                err = err,
                onRefresh = onRefresh,
                state = state,
            )
        )
    }
    item {
        MembershipCardItem(
            isPaid = isPaid,
            colors = colors,
            onNavigate = onNavigate,
            membership = membership,
            state = state,
        )(this)
    }
    // Tags get the clipboard and the copiedWeb flag along with expandAllTags, so expanding and
    // copy feedback stay in state the screen owns.
    item { TagsSectionItem(colors = colors, state = state, expandAllTags = expandAllTags, onNavigate = onNavigate, tagColors = tagColors, copiedWeb = copiedWeb, clipboard = clipboard)(this) }
    item { MeSurfaceItem(colors, onNavigate, binding) }
    item { MeSectionItem(colors, communityUnread, onNavigate, unreadCount) }
    // This is always the last item, and it shares confirmLogout with the confirm and dismiss
    // actions.
    item { MeContentLogoutButtonsItem(onNavigate, colors, confirmLogout)(this) }
    }
    }
}
