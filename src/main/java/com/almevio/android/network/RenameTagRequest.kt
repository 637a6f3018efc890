/*
 * Pairs the current tag name with the name that should replace it.
 */
package com.almevio.android.network

data class RenameTagRequest(
    val oldName: String,
    val newName: String
)
