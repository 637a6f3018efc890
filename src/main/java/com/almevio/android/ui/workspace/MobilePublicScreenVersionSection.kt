/*
 * Feeds a title and two fixed lines to PublicSection, where only the first line varies by
 * prefixing the given version with Android.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Section with the installed Android version and the app's feature summary. */
@Composable
internal fun LazyItemScope.MobilePublicScreenVersionSection(version: String) {
    PublicSection(
        "当前安装版本",
        listOf("Android $version", "待办 · 时间记录 · 生活印记"),
    )
}
