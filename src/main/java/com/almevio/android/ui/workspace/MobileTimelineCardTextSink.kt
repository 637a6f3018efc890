/*
 * Singleton no-op for places that require a String callback but should ignore it.
 */
package com.almevio.android.ui.workspace

/** 忽略传入文本的空回调。 */
internal object MobileTimelineCardTextSink : (String) -> Unit {

    override fun invoke(text: String) = Unit
}
