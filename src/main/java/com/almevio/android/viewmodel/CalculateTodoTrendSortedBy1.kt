/*
 * Orders Int-keyed map entries by ascending key; values are ignored.
 */
package com.almevio.android.viewmodel

internal val calculateTodoTrendSortedBy1 = compareBy<Map.Entry<Int, *>> { it.key }
