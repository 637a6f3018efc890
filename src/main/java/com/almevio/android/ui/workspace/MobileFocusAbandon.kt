/*
 * Produces a click handler that sets the shared abandon flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun mobileFocusAbandon(
    abandon: MutableState<Boolean>,
): () -> Unit = { abandon.value = true }
