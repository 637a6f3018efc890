/*
 * Opens the side drawer when invoked, by launching a coroutine in the supplied scope.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 사용자 액션 처리기
 */

internal class OpenDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // Opening the drawer suspends, so invoke returns before the drawer finishes opening.
        scope.launch { drawerState.open() }
    }
}
