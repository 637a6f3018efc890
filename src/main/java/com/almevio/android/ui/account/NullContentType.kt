package com.almevio.android.ui.account

// Every account row shares the same (null) content type.
internal object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Null for every item keeps all rows interchangeable for composition reuse.
     */
    override fun invoke(item: Any?): Nothing? = null
}
