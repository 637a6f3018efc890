/*
 * Immutable value for one selectable scene: id, title, note and tags.
 */
package com.almevio.android.ui.workspace

data class MobileSceneChoice(val id: String, val title: String, val note: String, val tags: List<String>)
