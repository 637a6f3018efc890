/*
 * Closes the drawer as a plain () -> Unit callback, running the suspending close() in the given
 * coroutine scope.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { drawerState.close() }
    }
}
