/*
 * Orders map entries by their value's hours, largest first.
 */
package com.almevio.android.viewmodel

internal val calculateTagStatisticsSortedByDescending1 =
    compareByDescending<Map.Entry<*, TagData>> { it.value.hours }
