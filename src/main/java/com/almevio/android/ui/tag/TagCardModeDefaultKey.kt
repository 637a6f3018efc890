/*
 * A key function that ignores its argument and always returns null.
 */
package com.almevio.android.ui.tag

public object TagCardModeDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
