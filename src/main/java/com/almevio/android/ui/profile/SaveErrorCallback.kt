/*
 * Returns a failure callback that puts the received error text, unchanged, into the snackbar
 * state.
 */
package com.almevio.android.ui.profile

import androidx.compose.runtime.MutableState

internal fun SaveErrorCallback(snackbarMessage: MutableState<String>) = { it: String ->
    snackbarMessage.value = it
}
