/*
 * Draws the coach panel as a single lazy-list item: a rounded, slightly translucent card whose
 * whole body is delegated to CoachSurfaceContent. Every state holder, the token source, account,
 * coroutine scope and both callbacks are passed through unchanged, so loading, error and result
 * state stay shared with whoever created this item rather than being owned here.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

/** Rounded card surface that holds the coach panel in the advisor list. */
internal class CoachSurfaceItem(
    private val colors: ColorScheme,
    private val previewProfile: Pair<Int, JsonObject>?,
    private val coachResult: MutableState<TagCoachResult?>,
    private val guide: TagGuideBanner,
    private val coachLoading: MutableState<Boolean>,
    private val tokens: TokenManager,
    private val account: MobileLibraryAccount,
    private val scope: CoroutineScope,
    private val coachError: MutableState<String?>,
    private val onDismiss: () -> Unit,
    private val onMembership: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope): Unit {
            // The LazyItemScope becomes the receiver so the card is built inside the list item's
            // own scope.
            with(item) {
                // Alpha 0.96 keeps the card nearly opaque, and the hairline outlineVariant border
                // sets it apart from neighbouring list items.
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = colors.surface.copy(alpha = 0.96f),
                    border = BorderStroke(0.5.dp, colors.outlineVariant),
                ) {
                    CoachSurfaceContent(
                        colors,
                        previewProfile,
                        coachResult,
                        guide,
                        coachLoading,
                        tokens,
                        account,
                        scope,
                        coachError,
                        onDismiss,
                        onMembership,
                    )
                }
            }
        }

}
