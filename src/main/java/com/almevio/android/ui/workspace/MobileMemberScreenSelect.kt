/*
 * Callback that writes the chosen option string into selectedState, so readers of that state
 * recompose.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileMemberScreenSelect(private val selectedState: MutableState<String>) :
  Function1<String, Unit> {
  override fun invoke(it: String) {
    selectedState.value = it
  }
}
