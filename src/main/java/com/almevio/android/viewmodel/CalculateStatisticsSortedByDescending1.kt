/*
 * Orders map entries by Int value, largest first; keys are ignored.
 */
package com.almevio.android.viewmodel

internal val calculateStatisticsSortedByDescending1 = compareByDescending<Map.Entry<*, Int>> { it.value }
