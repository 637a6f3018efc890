/*
 * Supplies each account's email as its lazy-list item key.
 */
package com.almevio.android.ui.account

import com.almevio.android.data.model.SavedAccount

internal object AccountEmailSelector : Function1<SavedAccount, Any> {
    override fun invoke(it: SavedAccount): Any = it.email
}
