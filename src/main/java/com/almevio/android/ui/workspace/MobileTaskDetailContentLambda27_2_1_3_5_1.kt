/*
 * Sets the menu state to false and then runs onInbox, so the menu is closed before the callback
 * takes effect.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_3_5_1(
  private val `$onInbox`: () -> Unit,
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    `$menu`.value = false
    `$onInbox`()
  }
}
