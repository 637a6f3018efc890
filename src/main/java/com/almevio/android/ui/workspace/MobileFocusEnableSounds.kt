/*
 * Produces a click handler that turns the shared sounds flag on; it never turns the flag off.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun mobileFocusEnableSounds(
    sounds: MutableState<Boolean>,
): () -> Unit = { sounds.value = true }
