/*
 * Orders Int-keyed map entries by ascending key, ignoring their values.
 */
package com.almevio.android.viewmodel

internal val calculateMonthlyTrendSortedBy1 = compareBy<Map.Entry<Int, *>> { it.key }
