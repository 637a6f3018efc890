/*
 * Orders Int-keyed map entries by key, lowest first, ignoring values.
 */
package com.almevio.android.viewmodel

internal val calculateWeeklyTrendSortedBy1 = compareBy<Map.Entry<Int, *>> { it.key }
