/*
 * Orders Int-keyed map entries from smallest key to largest.
 */
package com.almevio.android.viewmodel

internal val calculateTodoTrendSortedBy2 = compareBy<Map.Entry<Int, *>> { it.key }
