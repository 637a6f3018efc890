/*
 * Holds a single pending composer action that some consumer reads and then clears.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MobileComposer{
    private val _pending=MutableStateFlow<String?>(null)
    val pending:StateFlow<String?> = _pending.asStateFlow()
    /**
     * A new request overwrites any action not yet consumed.
     */
    fun request(action:String){_pending.value=action}
    fun consume(){_pending.value=null}
}
