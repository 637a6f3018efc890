/*
 * Places the save TextButton in the top bar's actions row. The button is disabled, so clicks are
 * ignored, while isLoading is true, and its content switches between the label and the spinner.
 */
package com.almevio.android.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.viewmodel.SettingsViewModel

@Composable
internal fun TopBarActions(
    viewModel: SettingsViewModel,
    nicknameText: MutableState<String>,
    snackbarMessage: MutableState<String>,
    isLoading: State<Boolean>
): @Composable RowScope.() -> Unit = {
    TextButton(
        onClick = SaveClickAction(viewModel, nicknameText, snackbarMessage),
        enabled = !isLoading.value,
        content = SaveButtonContent(isLoading)
    )
}
