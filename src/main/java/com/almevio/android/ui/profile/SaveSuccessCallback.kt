/*
 * Returns a success callback that always writes the same fixed text to the snackbar state.
 */
package com.almevio.android.ui.profile

import androidx.compose.runtime.MutableState

internal fun SaveSuccessCallback(snackbarMessage: MutableState<String>) = {
    snackbarMessage.value = "保存成功"
}
