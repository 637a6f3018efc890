/*
 * Fills the orders LazyColumn from MobilePortalState in a fixed top-to-bottom order: a leading
 * item, an optional error notice with retry, a busy item, an empty-state item, one row per order,
 * a load-more button, a copied item and a support button. Each item is added only when its
 * condition holds, except the first and last, which always appear.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

internal class MobileOrdersLazyListContent(
    private val state: MobilePortalState,
    private val onRetry: () -> Unit,
    private val onCheck: (String) -> Unit,
    private val clipboard: ClipboardManager,
    private val copied: MutableState<Boolean>,
    private val onMore: () -> Unit,
    private val onSupport: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(`$this$LazyColumn`: LazyListScope) {
        `$this$LazyColumn`.item { Text("订单状态以服务端记录为准，付款后可在此查询最新状态。") }
        val error = state.error
        if (error != null) {
            val onRetry = onRetry
            `$this$LazyColumn`.item {

                MobileErrorCard(
                    message = error,
                    onRetry = onRetry,
                )
            }
        }
        if (state.busy) {
            `$this$LazyColumn`.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        val snapshot = state.snapshot

        // This item appears only after loading finishes, so a null or empty order list before the
        // load adds nothing.
        if (
            state.loaded &&
            snapshot?.orders.isNullOrEmpty()
        ) {
            `$this$LazyColumn`.item { ComposableSingletonsMobilePortalScreens10() }
        }

        // A null snapshot gives a count of zero, so the row builder never dereferences it.
        `$this$LazyColumn`.items(
            count = snapshot?.orders.orEmpty().size,
            itemContent = MobileOrderItemContent(
                snapshot = snapshot,
                onCheck = onCheck,
                state = state,
                clipboard = clipboard,
                copied = copied,
            ),
        )
        // The load-more button needs both the more flag and at least one order already shown.
        if (snapshot?.more == true && snapshot.orders.isNotEmpty()) {
            `$this$LazyColumn`.item(content = MobileOrderLoadMoreButton(onMore, state))
        }
        if (copied.value) {
            `$this$LazyColumn`.item { ComposableSingletonsMobilePortalScreens15() }
        }
        // Always added last, so support stays reachable in the error, empty and loaded states
        // alike.
        `$this$LazyColumn`.item(content = MobileOrderSupportButton(onSupport))
    }
}
