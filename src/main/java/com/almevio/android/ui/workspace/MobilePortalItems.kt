/*
 * The list builders and small pieces the portal screens (MobilePortalScreens.kt) call: the member
 * list (memberItems, with the plan card body and the benefits table), the account and time zone lists, the trial slot and the reload on resume.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Runs [action] each time the screen's lifecycle owner resumes. */
@Composable
fun MobileRefreshOnResume(action: () -> Unit) {
    // Keying the effect on the owner means a new owner removes the old observer and registers a
    // fresh one, with first reset to true.
    val owner = LocalLifecycleOwner.current
    // Holding the latest action this way lets the observer call the newest lambda without being
    // removed and registered again on each recomposition.
    val current by rememberUpdatedState(action)
    DisposableEffect(owner) {
        // Each registration starts with its own flag, so the first ON_RESUME after registering is
        // skipped.
        var first = true
        val observer = LifecycleEventObserver { _, event ->
            // The first resume is the entry, which the screens already load on.
            if (event == Lifecycle.Event.ON_RESUME) { if (first) first = false else current() }
        }
        // An observer added to a lifecycle that is already resumed is brought up to the current
        // state, so it receives an ON_RESUME at once, and the first flag swallows it.
        owner.lifecycle.addObserver(observer)
        // Removing the observer when the screen leaves composition stops reloads for a screen that
        // is gone.
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}

/**
 * Adds the member screen's items in a fixed order: the member header, an error card, a progress
 * bar while busy, the plan cards and buy button, the trial slot, benefits, the sync note, the FAQ
 * title and entries, and the orders and help links.
 */
internal fun LazyListScope.memberItems(
    state: MobilePortalState,
    member: MobileMemberInfo?,
    isPaid: Boolean,
    colors: ColorScheme,
    isLifetime: Boolean,
    onRetry: () -> Unit,
    selected: String,
    onSelect: (String) -> Unit,
    showLifetimeDetail: MutableState<Boolean>,
    onBuy: () -> Unit,
    trialContent: @Composable () -> Unit,
    onOrders: () -> Unit,
    onSupport: () -> Unit,
) {
    item { MobileMemberItemContent(member, isPaid, isLifetime, state, colors) }
    state.error?.let { error -> item { MobileErrorCard(error, onRetry) } }
    // The progress bar appears only while a request is running.
    if (state.busy) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    // Purchase options are only offered to members without a lifetime plan.
    if (member == null || !member.lifetime) {
        // The plan list writes the chosen plan through onSelect and can open the lifetime detail
        // through showLifetimeDetail.
        item { MobilePlanListItem(selected, member, state, colors, onSelect, isLifetime, showLifetimeDetail) }
        item { MobilePlanButtonColumn(state, member, selected, onBuy, colors, isPaid) }
    }
    // The trial slot renders whatever composable the caller passes, for example
    // memberTrialContent.
    item { trialContent() }
    item { MobileMemberBenefitsContent(member, colors) }
    // The call returns a value that is then invoked inside the item; the same pattern is used for
    // the FAQ title and the FAQ entries.
    item { with(MobileMemberSyncNote(colors)) { invoke() } }
    item { with(MobileMemberFaqTitle(colors)) { invoke() } }
    // One entry is added per element of MobilePortalRules.memberFaqs, and each entry receives its
    // index.
    items(MobilePortalRules.memberFaqs.size) { index -> with(MobileMemberFaqItem(colors)) { invoke(index) } }
    item {
        // The orders and help labels sit side by side with even spacing, and each one is clickable
        // on its own.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Row(Modifier.clickable(onClick = onOrders)) { MobileMemberOrdersLabel(colors)() }
            Row(Modifier.clickable(onClick = onSupport)) { MobileMemberHelpLabel(colors)() }
        }
    }
}

/** The body of one plan card in MobilePlanListItem. */
@Composable
internal fun PlanCardContent(
    key: String,
    scheme: ColorScheme,
    monthlyAvg: String?,
    save: Int,
    early: MobileEarlyBirdInfo?,
    isLifetime: Boolean,
    info: MobileMemberInfo?,
    showLifetimeDetail: MutableState<Boolean>,
    points: List<String>,
    dailyAvg: String?,
    active: Boolean,
    original: String?,
    price: String?,
    yearlySave: Int,
) {
    // Lays out one plan card: the name with its price, optional saving lines, the tagline, an
    // early-bird line, the plan's points, and a lifetime link.
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The plan name takes the primary colour when this card is the active one.
            Text(MobilePortalRules.planName(key), Modifier.weight(1f), color = if (active) scheme.primary else scheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // A null price shows "—"; a price of "12" shows "¥12".
            Text(price?.let { "¥$it" } ?: "—", color = scheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
            Text(MobilePortalRules.planUnit(key), color = scheme.onSurfaceVariant, fontSize = 12.sp)
        }
        // Appears only when there is an original price and save is positive, e.g. original "30"
        // with save 6 gives "原价 ¥30，省 ¥6". TextDecoration.None leaves the text without a
        // strike-through.
        if (original != null && save > 0) Text("原价 ¥$original，省 ¥$save", color = scheme.onSurfaceVariant, fontSize = 11.sp, textDecoration = TextDecoration.None)
        // The green yearly saving line appears only for a positive yearlySave; zero or less hides
        // it.
        if (yearlySave > 0) Text("比月付每年省 ¥$yearlySave", color = Color(0xFF167B64), fontSize = 11.sp)
        // The monthly average is appended only when it is present, e.g. "8" adds " · 月均 ¥8" after
        // the tagline.
        Text(MobilePortalRules.planTagline(key, dailyAvg) + (monthlyAvg?.let { " · 月均 ¥$it" } ?: ""), color = scheme.onSurfaceVariant, fontSize = 11.sp)
        // The early-bird line with its remaining seats appears only when early is non-null.
        early?.let { Text("${it.label} · 剩余 ${it.remaining} 席", color = scheme.primary, fontSize = 11.sp) }
        points.forEach { Text("· $it", color = scheme.onSurfaceVariant, fontSize = 12.sp) }
        // Only the lifetime card gets this link. A tap sets showLifetimeDetail to true for the
        // caller to act on, and the wording differs for users who already hold a lifetime plan.
        if (key == "lifetime") {
            Text(
                if (isLifetime) "查看我的终身身份" else "了解终身身份",
                Modifier.clickable { showLifetimeDetail.value = true },
                color = scheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** The free / member table of MobilePortalRules.benefits, one group after another. */
@Composable
internal fun MobileMemberBenefitsList(colors: ColorScheme, items: List<Pair<String, List<Triple<String, String, String>>>>) {
    // The header and every row split the width 2:1:1 between the benefit name, the free column and
    // the member column, so the values line up under the header.
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row {
            Text("权益对比", Modifier.weight(2f), color = colors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            Text("免费版", Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
            Text("会员", Modifier.weight(1f), color = colors.primary, fontSize = 12.sp)
        }
        // Each group prints its title, then its rows; each Triple is read as name, free value and
        // member value.
        for ((group, rows) in items) {
            Text(group, color = colors.onSurface, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            for ((name, free, paid) in rows) {
                Row {
                    Text(name, Modifier.weight(2f), color = colors.onSurfaceVariant, fontSize = 12.sp)
                    Text(free, Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
                    Text(paid, Modifier.weight(1f), color = colors.onSurface, fontSize = 12.sp)
                }
            }
        }
    }
}

/** The trial entry of the member list: the trial button when the screen offers one. */
@Composable
internal fun memberTrialContent(onTrial: (() -> Unit)?, state: MobilePortalState) {
    // The portal state is wrapped with rememberUpdatedState before being passed, and the returned
    // content is invoked right away.
    MobileMemberScreenTrialButton(onTrial, rememberUpdatedState(state)).invoke()
}
