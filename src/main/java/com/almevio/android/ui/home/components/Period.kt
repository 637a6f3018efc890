/*
 * A named part of the day, with an icon and start and end hours, plus its time records.
 */
package com.almevio.android.ui.home.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.almevio.android.data.model.TimeRecord

data class Period(
    val name: String,
    val icon: ImageVector,
    val startHour: Int,
    val endHour: Int,
    val records: List<TimeRecord>
)
