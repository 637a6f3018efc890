/*
 * Enumerates the three library kinds: QUICK, TAGS and PREFERENCES.
 */
package com.almevio.android.ui.workspace

enum class MobileLibraryKind { QUICK, TAGS, PREFERENCES }
