/*
 * Holds the focus manager, the back callback, the save callback, the row, and the title and note
 * states. When invoked, it clears focus and then passes all of them except the focus manager to
 * commit.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_1(
  private val `$focus`: FocusManager,
  private val `$onBack`: () -> Unit,
  private val `$onSaveText`: (String, String, () -> Unit) -> Unit,
  private val `$row`: MobileTaskRow,
  private val `$title`: MutableState<String>,
  private val `$note`: MutableState<String>,
) : () -> Unit {
  override operator fun invoke() {
    // Focus is cleared before commit runs, so no field still holds focus while commit does its
    // work.
    `$focus`.clearFocus()
    commit(
      `$onSaveText`,
      `$row`,
      `$title`,
      `$note`,
      `$onBack`,
    )
  }
}
