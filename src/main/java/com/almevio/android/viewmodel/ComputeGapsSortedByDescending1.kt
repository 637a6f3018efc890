/*
 * Orders TimeGapItem values by durationMinutes, longest gap first.
 */
package com.almevio.android.viewmodel

import com.almevio.android.data.model.TimeGapItem

internal val computeGapsSortedByDescending1 = compareByDescending<TimeGapItem> { it.durationMinutes }
