/*
 * Draws the trial button only when an onTrial callback exists, reading the current portal state on
 * each composition to decide whether it is enabled.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MobileMemberScreenTrialButton(
  private val onTrial: (() -> Unit)?,
  private val stateHolder: State<MobilePortalState>,
) {
  @Composable
  fun invoke() {
    // Copied to a local so the null check smart-casts it for onClick.
    val trial = onTrial
    if (trial != null) {
      val state = stateHolder.value
      TextButton(
        onClick = trial,
        // Enabled only once loaded, idle, and the member is known not to hold a lifetime plan.
        enabled =
          state.loaded && !state.busy && state.snapshot?.member?.lifetime == false,
        content = { Text("体验会员") },
      )
    }
  }
}
