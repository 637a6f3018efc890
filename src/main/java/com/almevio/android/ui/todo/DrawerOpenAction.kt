package com.almevio.android.ui.todo

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DrawerOpenAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // open() suspends, so it is launched instead of being called directly.
        scope.launch { drawerState.open() }
    }
}
