/*
 * Maps a list index to the key computed from the account at that index.
 */
package com.almevio.android.ui.account

import com.almevio.android.data.model.SavedAccount

internal class ItemKeyFunction(
    private val key: Function1<SavedAccount, Any>,
    private val items: List<SavedAccount>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
