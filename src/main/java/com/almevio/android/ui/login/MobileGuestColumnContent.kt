/*
 * Draws the guest column of the mobile entry screen as a composable lambda: a top text button, the
 * brand, then either the guest landing or a portal card, and finally the public links. Each click
 * handler is built from onRoute and cached in the composer's remembered slots. A handler is
 * rebuilt only when a different onRoute instance arrives. The tab state picks the middle branch
 * and is also handed to the portal content, along with titles, subtitles and features. Group start
 * and end calls must stay balanced and in the same order on every recomposition, so each
 * remembered value stays in its own slot.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.almevio.android.ui.workspace.MobileGuestPublicLinks
import com.almevio.android.ui.workspace.PortalCard

/**
 * titles, subtitles and features are only passed through to the portal content; tab is read here
 * to pick the branch and is passed on as well.
 */
private class MobileGuestColumnContent(
    private val onRoute: (MobileEntryRoute) -> Unit,
    private val tab: MutableIntState,
    private val titles: List<String>,
    private val subtitles: List<String>,
    private val features: List<List<String>>,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // Nothing changed for this group and the composer may skip it.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing starts only while a trace is active and comes after the skip check, so a skipped
        // pass returns without needing a matching end.
        if (isTraceInProgress()) {
            traceEventStart(
                -1796272838,
                changed,
                -1,
                "com.almevio.android.ui.login.MobileGuestContent.<anonymous>.<anonymous>.<anonymous> (MobileEntryScreen.kt:184)"
            )
        }
        // The keyed group gives the top handler its own remembered slot. On first composition the
        // slot is Empty, so the action is created then and again whenever onRoute changes.
        composer.startReplaceableGroup(-764158500)
        val topChanged = composer.changedInstance(onRoute)
        var topRemembered = composer.rememberedValue()
        if (topChanged || topRemembered === Composer.Companion.Empty) {
            topRemembered = MobileGuestColumnRouteAction(onRoute)
            composer.updateRememberedValue(topRemembered)
        }
        val topAction = topRemembered as Function0<Unit>
        composer.endReplaceableGroup()
        TextButton(
            onClick = topAction,
            content = `ComposableSingletons$MobileEntryScreenKt`.lambda_12,
            composer = composer,
            changed = 805306368
        )
        EntryBrand(composer = composer, changed = 0)
        // A result of 0 from `MobileGuestContent$lambda$32`(tab) shows the landing; any other
        // value shows the portal card. The two branches use different group keys, so switching
        // tabs drops the other branch's slots.
        if (`MobileGuestContent$lambda$32`(tab) == 0) {
            composer.startReplaceableGroup(578744620)
            composer.startReplaceableGroup(-764158405)
            val landingChanged = composer.changedInstance(onRoute)
            var landingRemembered = composer.rememberedValue()
            if (landingChanged || landingRemembered === Composer.Companion.Empty) {
                landingRemembered = MobileGuestColumnLandingRouteAction(onRoute)
                composer.updateRememberedValue(landingRemembered)
            }
            val landingAction = landingRemembered as Function0<Unit>
            composer.endReplaceableGroup()
            GuestLanding(onBack = landingAction, composer = composer, changed = 0)
            composer.endReplaceableGroup()
        } else {
            composer.startReplaceableGroup(578744671)
            // composableLambda keeps one lambda object under this key across recompositions and
            // updates its captured content, rather than handing PortalCard a new lambda each pass.
            PortalCard(
                content = composableLambda(
                    composer,
                    -535601577,
                    true,
                    MobileGuestColumnPortalContent(titles, subtitles, features, onRoute, tab)
                ) as Function3<ColumnScope, Composer, Int, Unit>,
                composer = composer,
                changed = 6
            )
            composer.endReplaceableGroup()
        }
        // The links handler follows the same remember-or-rebuild rule, keyed on onRoute.
        composer.startReplaceableGroup(-764157854)
        val linksChanged = composer.changedInstance(onRoute)
        var linksRemembered = composer.rememberedValue()
        if (linksChanged || linksRemembered === Composer.Companion.Empty) {
            linksRemembered = MobileGuestColumnLinksRouteAction(onRoute)
            composer.updateRememberedValue(linksRemembered)
        }
        val linksAction = linksRemembered as Function0<Unit>
        composer.endReplaceableGroup()
        MobileGuestPublicLinks(true, linksAction, composer, 6, 0)
        // This closes the trace section opened above, only while tracing is active.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
