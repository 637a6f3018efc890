/*
 * Resolves an index to its item, then applies key to it.
 */
package com.almevio.android.ui.workspace

private class LambdaItemKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
