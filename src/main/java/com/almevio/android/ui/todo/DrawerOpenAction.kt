/*
 * Supplies a drawer-opening callback to Compose, remembered so the same instance comes back on
 * each recomposition.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun rememberOpenDrawerAction(scope: CoroutineScope, drawerState: DrawerState): () -> Unit {
    // Keyed on both arguments, so a new scope or drawer state yields a fresh action instead of one
    // bound to stale objects.
    return remember(scope, drawerState) { DrawerOpenAction(scope, drawerState) }
}

private class DrawerOpenAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // open() suspends, so it must run inside a coroutine launched from the scope.
        scope.launch { drawerState.open() }
    }
}
