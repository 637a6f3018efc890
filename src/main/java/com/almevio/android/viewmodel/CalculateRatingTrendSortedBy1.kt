/*
 * Orders String-keyed entries by key in natural order, so "10" comes before "9".
 */
package com.almevio.android.viewmodel

internal val calculateRatingTrendSortedBy1 = compareBy<Map.Entry<String, *>> { it.key }
