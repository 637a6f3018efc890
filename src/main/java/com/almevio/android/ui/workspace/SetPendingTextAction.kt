/*
 * Packs a title, a note and a completion callback into one Triple and stores it in the
 * pending-text holder, so all three travel together.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class SetPendingTextAction(
  private val pendingText: MutableState<Triple<String, String, () -> Unit>?>,
) : (String, String, () -> Unit) -> Unit {
  override fun invoke(title: String, note: String, done: () -> Unit) {
    setPendingText(pendingText, Triple(title, note, done))
  }
}
