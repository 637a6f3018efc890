package com.almevio.android.ui.tag

/** LazyListScope.items 未指定 contentType 时使用,始终返回 null. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Every archived row gets the null content type, so all of them share one type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
