/*
 * Describes one root of a starter tree with its color, description and paths.
 */
package com.almevio.android.ui.workspace

data class StarterTreeRoot(
    val name: String,
    val color: String,
    val description: String,
    val paths: List<String>,
)
