/*
 * Orders String-keyed entries by key in ascending natural order; values are ignored.
 */
package com.almevio.android.viewmodel

internal val calculateRatingTrendSortedBy2 = compareBy<Map.Entry<String, *>> { it.key }
