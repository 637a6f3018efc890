/*
 * Content type selector that returns null for every item, so all rows share one content type.
 */
package com.almevio.android.ui.tag

internal object NullContentType : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? {
        return null
    }
}
