/*
 * Holds the fields of a quick-item editor; from copies an item, blanking start and end when it
 * isn't timed, or returns defaults for null.
 */
package com.almevio.android.ui.workspace

data class MobileQuickDraft(
    val icon: String = "🏃",
    val name: String = "",
    val start: String = "",
    val end: String = "",
    val tags: List<String> = emptyList(),
) {
    companion object {
        fun from(item: MobileQuickItem?) = item?.let {
            MobileQuickDraft(it.icon, it.name, if (it.timed) it.start else "", if (it.timed) it.end else "", it.tags)
        } ?: MobileQuickDraft()
    }
}
