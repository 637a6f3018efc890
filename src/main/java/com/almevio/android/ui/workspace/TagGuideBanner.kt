/*
 * Holds a banner's guide kind, root and total counts, texts and the tab it opens on.
 */
package com.almevio.android.ui.workspace

data class TagGuideBanner(
    val kind: TagGuideKind,
    val rootCount: Int,
    val totalCount: Int,
    val title: String,
    val subtitle: String,
    val ctaLabel: String,
    val initialTab: Int,
)
