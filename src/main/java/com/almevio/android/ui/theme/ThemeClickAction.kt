/*
 * Two outcomes of a theme click: apply permanently, or preview a VIP theme.
 */
package com.almevio.android.ui.theme

enum class ThemeClickAction { APPLY_PERMANENT, PREVIEW_VIP }
