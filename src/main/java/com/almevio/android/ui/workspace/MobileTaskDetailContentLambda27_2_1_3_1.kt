package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

// kotlin/jvm/functions/Function0<kotlin/Unit>
internal class MobileTaskDetailContentLambda27_2_1_3_1(
  private val `$row`: MobileTaskRow,
  private val `$menu`: MutableState<Boolean>,
) : () -> Unit {
  override operator fun invoke() {
    // The menu is closed first, so it stays shut even if the open call throws.
    `$menu`.value = false
    MobilePlanner.open(`$row`.day, `$row`.todo.id)
  }
}
