/*
 * Holds a starter tag tree: a summary, its roots, every path and a color map.
 */
package com.almevio.android.ui.workspace

data class StarterTreeResult(
    val summary: String,
    val roots: List<StarterTreeRoot>,
    val allPaths: List<String>,
    val colors: Map<String, String>,
)
