/*
 * Builds the member screen's lazy list: each time it is invoked with a LazyListScope, it appends
 * one item per section in a fixed top-to-bottom order. Each item class gets only the state, member
 * data, colors and callbacks that section needs. The error and busy sections appear only when the
 * portal state calls for them, and the purchase sections are skipped for lifetime members. The FAQ
 * section adds one row per entry in MobilePortalRules.memberFaqs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class MobileMemberLazyColumnContent(
  private val state: MobilePortalState,
  private val member: MobileMemberInfo?,
  private val isPaid: Boolean,
  private val colors: ColorScheme,
  private val isLifetime: Boolean,
  private val onRetry: () -> Unit,
  private val selected: String,
  private val onSelect: (String) -> Unit,
  private val showLifetimeDetailState: MutableState<Boolean>,
  private val onBuy: () -> Unit,
  private val trialContent: @Composable () -> Unit,
  private val onOrders: () -> Unit,
  private val onSupport: () -> Unit,
) : Function1<LazyListScope, Unit> {
  /**
   * Call order is display order, because each call appends after the previous one, so moving a
   * call moves its section on screen.
   */
  override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.item(content = MobileMemberSummaryItem(isPaid, colors, isLifetime, member, state))
    lazyColumn.item(content = MobileMemberPlanItem(isPaid, colors, state, member, isLifetime))
    // Copied to a local so that the null check smart-casts it and the value checked is the value
    // passed to MobileMemberErrorItem.
    val error = state.error
    if (error != null) {
      lazyColumn.item(content = MobileMemberErrorItem(error, onRetry))
    }
    if (state.busy) {
      lazyColumn.item(content = MobileMemberBusyItem(colors))
    }
    // Purchase options are only offered to members without a lifetime plan.
    if (member == null || !member.lifetime) {
      // A null member also takes this branch, so the upsell, purchase and buy items still show
      // when no member info is present.
      lazyColumn.item(content = MobileMemberUpsellItem(isPaid, colors))
      lazyColumn.item(
        content = MobileMemberPurchaseItem(
          selected, member, state, colors, onSelect, isLifetime, showLifetimeDetailState)
      )
      lazyColumn.item(content = MobileMemberBuyItem(state, member, selected, onBuy, colors, isPaid))
    }
    lazyColumn.item(content = MobileMemberTrialItem(trialContent))
    lazyColumn.item(content = MobileMemberDetailItem(member, colors))
    lazyColumn.item(content = MobileMemberInfoItem(member, colors))
    lazyColumn.item(content = MobileMemberSupportItem(colors))
    lazyColumn.item(content = MobileMemberFaqHeaderItem(colors))
    // MobileMemberFaqItem is called with each index from 0 until memberFaqs.size; an empty list
    // adds no FAQ rows, but the header above still shows.
    lazyColumn.items(count = MobilePortalRules.memberFaqs.size, itemContent = MobileMemberFaqItem(colors))
    lazyColumn.item(content = MobileMemberFooterItem(onOrders, colors, onSupport))
    lazyColumn.item(content = MobileMemberLegalItem(colors))
  }
}
