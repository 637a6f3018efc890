/*
 * Puts a trial panel over the caller's content and keeps a shared checkout object in step with the
 * screen's lifecycle. MobileMiniProgramTrial asks the checkout to resume once when first composed
 * and again on every resume, and tells it when the app stops. It hands the content a callback that
 * opens the panel. MobileMiniProgramTrialPanel reads the checkout's state flow to enable or
 * disable its controls. Opening the entry takes two steps: ticking the acknowledgement, then
 * confirming a second dialog, which prepares a ticket, launches its URL and reports the outcome
 * back to the checkout.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import android.content.Intent
import android.net.Uri

/** Wraps [content] with the mini program trial panel and resumes pending checkouts on start and on resume. */
@Composable
fun MobileMiniProgramTrial(
    model: MobilePortalViewModel,
    state: MobilePortalState,
    content: @Composable (() -> Unit) -> Unit,
) {
    // The same checkout instance is shared by the startup effect, the lifecycle observer and the
    // panel, so they all act on one pending order.
    val checkout = rememberMobileMiniProgramCheckout()
    val owner = LocalLifecycleOwner.current
    // Controls whether the panel is shown; it is set only through the callback given to content
    // and cleared by the panel's onClose.
    var show by remember { mutableStateOf(false) }
    var recovered by remember { mutableStateOf(false) }
    // The lifecycle observer is created once per owner, so it reads busy through this updated
    // state rather than a stale captured state.busy.
    val busy by rememberUpdatedState(newValue = state.busy)
    // Rebuilt on each recomposition and evaluated at call time, so the panel and the confirm
    // dialog see the current membership and busy flag when they check it.
    val canLaunch =
        { model.hasCurrentMembership() && !state.busy && state.snapshot?.member?.lifetime == false }

    // Runs once per entry into composition; it skips the resume entirely if the portal is already
    // busy at that moment.
    LaunchedEffect(Unit) {
        if (!state.busy) {
            // first is true on this call, since recovered starts out false and is only set
            // afterwards.
            checkout.resume(first = !recovered, refresh = model::refreshTrialMembership)
            recovered = true
        }
    }
    // Keyed on owner, so a new lifecycle owner removes the old observer and registers a fresh one.
    DisposableEffect(owner) {
        val lifecycle = owner.lifecycle
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) checkout.departed()
                // Lifecycle replays events up to the current state to a newly added observer, so
                // an already-resumed owner also triggers this resume as soon as it is registered.
                if (event == Lifecycle.Event.ON_RESUME && !busy)
                    checkout.resume(refresh = model::refreshTrialMembership)
            }
        lifecycle.addObserver(observer)
        // Removing the observer on dispose stops checkout calls after this composable leaves the
        // screen.
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Content is always drawn, and the panel is layered on top only while show is true.
    content { show = true }
    if (show) {
        MobileMiniProgramTrialPanel(
            checkout = checkout,
            canLaunch = canLaunch,
            refresh = model::refreshTrialMembership,
            onClose = { show = false },
        )
    }
}

/** Trial panel driven by [checkout]; [open] replaces the default browser launch of the ticket URL when given. */
@Composable
fun MobileMiniProgramTrialPanel(
    checkout: MobileMiniProgramCheckout,
    canLaunch: () -> Boolean,
    refresh: ((Boolean) -> Unit) -> Unit,
    onClose: () -> Unit,
    open: ((String) -> Boolean)? = null,
) {
    // Every flag the panel reads (checking, pending, notice) comes from this collected state, so
    // it recomposes whenever the checkout publishes a change.
    val ui by checkout.state.collectAsState()
    // ack and confirm are remembered here, so both reset to false whenever the panel is closed and
    // shown again.
    var ack by remember { mutableStateOf(false) }
    var confirm by remember { mutableStateOf(false) }
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { if (!ui.checking) onClose() },
        confirmButton = {
            TextButton(
                enabled = !ui.checking,
                onClick = onClose,
            ) { Text("\u5173\u95ed") }
        },
        title = {
            Text(
                "\u66ff\u7801\u5c0f\u7a0b\u5e8f\u8c03\u8bd5",
                Modifier.testTag("miniProgramTrialHeading"),
            )
        },
        text = {
            Column(
                Modifier.testTag("miniProgramTrialScroll").verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    "\u5c06\u6253\u5f00\u66ff\u7801\u5c0f\u7a0b\u5e8f\u7684\u4f1a\u5458\u9875\u3002\u8bf7\u5728\u5c0f\u7a0b\u5e8f\u91cd\u65b0\u6838\u5bf9\u8d26\u53f7\u3001\u5957\u9910\u548c\u5b9e\u9645\u4ef7\u683c\uff0c\u518d\u7531\u672c\u4eba\u786e\u8ba4\u4ed8\u6b3e\u3002"
                )
                // The whole row toggles ack with a 48dp minimum touch height. The Checkbox below
                // has a null handler, so taps are not handled twice.
                Row(
                    Modifier.fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .toggleable(
                            value = ack,
                            enabled = !ui.checking,
                            role = Role.Checkbox,
                            onValueChange = { ack = it },
                        ),
                ) {
                    Checkbox(
                        ack,
                        null,
                        enabled = !ui.checking,
                    )
                    Text("\u6211\u4f1a\u6838\u5bf9\u5c0f\u7a0b\u5e8f\u4e0e App \u4f7f\u7528\u540c\u4e00\u8d26\u53f7")
                }
                // canLaunch is re-evaluated on every recomposition of this column.
                if (!canLaunch()) Text("\u8bf7\u8fd4\u56de\u4f1a\u5458\u9875\u5237\u65b0\u6743\u76ca\u540e\u91cd\u8bd5\u3002")
                if (!checkout.ready)
                    Text(
                        "\u5f53\u524d\u5165\u53e3\u6682\u4e0d\u53ef\u7528\u6216\u5df2\u8fc7\u671f\uff0c\u8bf7\u66f4\u65b0\u6d4b\u8bd5\u7248\u672c\u3002\u5df2\u4ed8\u6b3e\u7684\u7528\u6237\u4ecd\u53ef\u5237\u65b0\u4f1a\u5458\u6838\u5bf9\u5230\u8d26\u60c5\u51b5\u3002"
                    )
                // This button only opens the confirmation dialog. All five conditions must hold at
                // once; for example, a ready checkout with ack ticked stays disabled while
                // ui.pending is true.
                Button(
                    enabled = ack && !ui.checking && !ui.pending && canLaunch() && checkout.ready,
                    onClick = { confirm = true },
                ) { Text("\u6253\u5f00\u66ff\u7801\u5c0f\u7a0b\u5e8f") }
                // Lets the user ask the checkout to reload through the same refresh used by the
                // lifecycle calls, even when launching is disabled.
                TextButton(
                    enabled = !ui.checking,
                    onClick = { checkout.reload(refresh) },
                ) { Text("\u91cd\u8bd5") }
                if (ui.checking) LinearProgressIndicator(Modifier.fillMaxWidth())
                // Blank notices are skipped, so an empty notice adds no empty line.
                if (ui.notice.isNotBlank()) Text(ui.notice)
                Text(
                    "\u4ec5\u8c03\u8bd5\u7248\u3002\u5fae\u4fe1\u6216\u6d4f\u89c8\u5668\u53ef\u80fd\u9700\u8981\u989d\u5916\u786e\u8ba4\uff0c\u5b8c\u6210\u540e\u8bf7\u624b\u52a8\u8fd4\u56de App\u3002\u6253\u5f00\u5165\u53e3\u6216\u8fd4\u56de App \u90fd\u4e0d\u4ee3\u8868\u4ed8\u6b3e\u6210\u529f\uff1b\u82e5\u5df2\u6263\u6b3e\u672a\u5230\u8d26\uff0c\u8bf7\u6838\u5bf9\u8ba2\u5355\u5e76\u8054\u7cfb\u652f\u6301\uff0c\u52ff\u91cd\u590d\u4ed8\u6b3e\u3002",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
    // This is the second step; cancelling or dismissing only clears confirm and never calls
    // prepare.
    if (confirm) {
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirm = false
                        if (!ack || !canLaunch() || ui.checking) checkout.launchUnavailable()
                        else
                            try {
                                // prepare runs only after ack, canLaunch and checking are checked
                                // again at click time, because they may have changed since the
                                // button was enabled. If prepare throws, the outer catch reports
                                // launchUnavailable and no ticket is passed on.
                                val ticket = checkout.prepare()
                                var launched = false
                                try {
                                    // A supplied open decides the result itself. Without one, the
                                    // URL is sent as a browsable VIEW intent and counted as
                                    // launched once startActivity returns.
                                    launched =
                                        open?.invoke(ticket.url)
                                            ?: run {
                                                context.startActivity(
                                                    Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(ticket.url),
                                                        )
                                                        .addCategory(Intent.CATEGORY_BROWSABLE)
                                                )
                                                true
                                            }
                                } catch (_: Exception) {
                                    // Any exception while launching, such as no activity handling
                                    // the URL, is recorded as not launched instead of escaping the
                                    // click handler.
                                    launched = false
                                }
                                // The checkout receives the prepared ticket whether or not the
                                // launch succeeded, so it can track the order in both cases.
                                checkout.openResult(ticket, launched)
                            } catch (_: Exception) {
                                checkout.launchUnavailable()
                            }
                    },
                ) { Text("\u786e\u8ba4") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirm = false },
                ) { Text("\u53d6\u6d88") }
            },
            title = { Text("\u521b\u5efa\u5boc\u540d\u4ed8\u6b3e\u8ba2\u5355\uff1f") },
            text = {
                Text(
                    "\u53d6\u6d88\u4e0d\u4f1a\u521b\u5efa\u8ba2\u5355\u3002\u786e\u8ba4\u540e\u4f1a\u53d6\u88ab\u6388\u6743\u8d26\u53f7\u7684\u5305\u6708\u8d26\u671f\uff0c\u66ff\u7801\u5c0f\u7a0b\u5e8f\u53c8\u53ef\u80fd\u6309\u7248\u672c\u8131\u654f\u5728\u670d\u52a1\u7aef\u62fc\u63a5\u6700\u7ec8\u4ef7\u683c\uff1b\u793a\u4f8b\u91d1\u989d\u9700\u4ee5\u6388\u6743\u5c0f\u7a0b\u5e8f\u8ba2\u5355\u9875\u4e3a\u51c6\u3002\u804a\u5929\u4e2d\u7684\u4ed8\u6b3e\u6807\u8bb0\u4e0d\u4f1a\u88ab\u5237\u65b0\u3001\u8f6c\u5165\u6216\u8bc1\u636e\u6e05\u5355\u81ea\u52a8\u89e3\u6790\u3002"
                )
            },
        )
    }
}
