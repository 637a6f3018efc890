/*
 * Maps a list index to the content type computed from the account at that index.
 */
package com.almevio.android.ui.account

import com.almevio.android.data.model.SavedAccount

internal class ItemContentTypeFunction(
    private val contentType: Function1<SavedAccount, Any?>,
    private val items: List<SavedAccount>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
