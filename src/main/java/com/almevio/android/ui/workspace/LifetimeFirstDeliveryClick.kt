/*
 * Handles the delivery tap: it sets saving on, records the delivery locally for the current user,
 * then launches the server request, whose finish step turns saving off.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LifetimeFirstDeliveryClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val deliveryUserId: MutableIntState,
    private val tokens: TokenManager,
    private val deliveryCode: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        saving.value = true
        // This runs before the launch, so the local mark stays even if the request fails.
        MobileLifetimeBadgeRules.markLocalDelivered(context, deliveryUserId.intValue)
        scope.launch { LifetimeFirstDeliveryRequest(tokens, saving, deliveryCode).resume() }
    }
}
