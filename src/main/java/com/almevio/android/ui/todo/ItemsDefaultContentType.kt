/*
 * Private lambda that returns null for any argument it is given.
 */
package com.almevio.android.ui.todo

private val ItemsDefaultContentType = { _: Any? -> null }
