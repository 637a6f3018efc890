/*
 * Key function that returns null for every item, so no explicit key is given.
 */
package com.almevio.android.ui.workspace

private object MobileImprintNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
