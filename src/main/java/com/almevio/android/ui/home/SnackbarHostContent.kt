/*
 * Composable slot content that shows a SnackbarHost bound to the given SnackbarHostState. Each
 * snackbar is drawn with the content returned by
 * HomeScreenRedesignedComposables.getSnackbarContent.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SnackbarHostContent(
    private val snackbarHostState: SnackbarHostState
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        SnackbarHost(
            hostState = snackbarHostState,
            snackbar = HomeScreenRedesignedComposables.getSnackbarContent()
        )
    }
}
