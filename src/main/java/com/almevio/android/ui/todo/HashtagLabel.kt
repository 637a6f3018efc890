/*
 * Formats a tag for display by prefixing "#", so "work" becomes "#work".
 */
package com.almevio.android.ui.todo

val hashtagLabel: (String) -> String = { tag -> "#$tag" }
