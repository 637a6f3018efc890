/*
 * Emits the supplement dialog's action buttons inside a column. An AI-confirm button appears only
 * for non-blank text outside timer mode. A save button appears only while an AI original value
 * exists. Both buttons share the dialog's state holders passed to the constructor and are disabled
 * whenever locked is true. Their click handlers are kept in the composer's remembered slots and
 * are rebuilt only when a captured input reports a change.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.unit.dp

internal class MobileSupplementDialogColumnContent(
    private val confirmAI: MutableState<Boolean>,
    private val locked: Boolean,
    private val text: MutableState<String>,
    private val timerMode: MutableState<Boolean>,
    private val recognizing: MutableState<Boolean>,
    private val aiOriginal: MutableState<String?>,
    private val fullPage: Boolean,
    private val parseError: MutableState<String?>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val tags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>,
    private val to: MutableLongState,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // When this flag test passes and the composer is skipping, the group ends early, so no
        // button is emitted and no trace event starts.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1179389656,
                changed,
                -1,
                "com.almevio.android.ui.workspace.MobileSupplementDialog.<anonymous>.<anonymous> (MobileSupplementScreen.kt:251)",
            )
        }
        // This group ends after the if block whether or not the button appears, which keeps slot
        // positions stable as the text or timer mode changes.
        composer.startReplaceableGroup(1493916041)
        if (
            !mobileSupplementDialogText(text).isBlank() &&
                !mobileSupplementDialogTimerMode(timerMode)
        ) {
            // Remembered click handler, rebuilt only when the captured state changes.
            composer.startReplaceableGroup(1298851666)
            val confirmChanged = composer.changed(confirmAI)
            var confirmClick = composer.rememberedValue()
            // A new MobileSupplementDialogConfirmAi is built on first use, when the slot still
            // holds Composer.Empty, or after confirmAI changes; otherwise the stored instance is
            // reused.
            if (confirmChanged || confirmClick === Composer.Empty) {
                confirmClick = MobileSupplementDialogConfirmAi(confirmAI)
                composer.updateRememberedValue(confirmClick)
            }
            composer.endReplaceableGroup()
            // The button content comes from composableLambda around the recognizing state, so the
            // label reads that state while the click handler captures only confirmAI.
            TextButton(
                onClick = confirmClick as () -> Unit,
                enabled = !locked,
                contentPadding = PaddingValues(0.dp),
                content = composableLambda(
                    composer,
                    -764657024,
                    true,
                    MobileSupplementDialogRecognizingContent(recognizing),
                ),
                `$composer` = composer,
                `$changed` = 817889280,
                `$default` = 378,
            )
        }
        composer.endReplaceableGroup()
        // The AI original is read once, so the same value gates the button, goes into the save
        // handler and is tested by composer.changed.
        val originalAi = mobileSupplementDialogAiOriginal(aiOriginal)
        if (originalAi != null) {
            composer.startReplaceableGroup(1298851893)
            val saveChanged = composer.changed(text) or composer.changed(fullPage) or
                composer.changed(parseError) or composer.changed(from) or composer.changed(known) or
                composer.changed(suppressed) or composer.changed(tags) or composer.changed(manualTags) or
                composer.changed(to) or composer.changed(originalAi) or composer.changed(aiOriginal)
            var saveClick = composer.rememberedValue()
            // The handler is rebuilt when any of the eleven inputs changed; a reused handler would
            // keep the old fullPage and originalAi, which it holds as plain values rather than
            // state holders.
            if (saveChanged || saveClick === Composer.Empty) {
                saveClick = MobileSupplementDialogAiSave(
                    fullPage = fullPage,
                    originalAi = originalAi,
                    text = text,
                    parseError = parseError,
                    from = from,
                    known = known,
                    suppressed = suppressed,
                    manualTags = manualTags,
                    tags = tags,
                    to = to,
                    aiOriginal = aiOriginal,
                )
                composer.updateRememberedValue(saveClick)
            }
            composer.endReplaceableGroup()
            // Uses the shared lambda2 content, so this button's label depends on no dialog state.
            TextButton(
                onClick = saveClick as () -> Unit,
                enabled = !locked,
                content = ComposableSingletonsMobileSupplementScreenKt.lambda2,
                `$composer` = composer,
                `$changed` = 805306368,
                `$default` = 506,
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
