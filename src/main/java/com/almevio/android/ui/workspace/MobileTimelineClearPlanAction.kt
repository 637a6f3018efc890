/*
 * Dismisses the chosen plan block by setting the planAction state back to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTimelineClearPlanAction(private val planAction: MutableState<MobilePlanBlock?>) : () -> Unit {
    override fun invoke() {
        planAction.value = null
    }
}
