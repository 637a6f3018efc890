/*
 * Bundles an integer health score, a written analysis and the suggested actions.
 */
package com.almevio.android.ui.workspace

data class TagCoachResult(
    val healthScore: Int,
    val analysis: String,
    val actions: List<TagCoachAction>,
)
