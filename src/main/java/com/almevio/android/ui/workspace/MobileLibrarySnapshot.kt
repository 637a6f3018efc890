/*
 * Immutable view of one account's library: quick items, optional limit, numeric stats, drill and
 * membership.
 */
package com.almevio.android.ui.workspace

data class MobileLibrarySnapshot(
    val account: MobileLibraryAccount,
    val quick: List<MobileQuickItem> = emptyList(),
    val limit: Int? = null,
    val stats: Map<String, Double> = emptyMap(),
    val drill: Boolean? = null,
    val membership: String? = null,
)
