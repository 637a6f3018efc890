/*
 * Lists the three kinds a guide banner can take: starter, organize and normal.
 */
package com.almevio.android.ui.workspace

enum class TagGuideKind {
    STARTER,
    ORGANIZE,
    NORMAL,
}
