package com.almevio.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.TimeRecord

// Button label counting the records hidden beyond the first three.
@Composable
private fun RowScope.TodayRecordsMoreLabel(
    records: List<TimeRecord>
) {
    // Shows records.size minus three, so callers should render this only above three records;
    // otherwise it reads zero or negative.
    Text(
        "还有 ${records.size - 3} 条记录，点击展开 ▼",
        fontSize = 13.sp
    )
}
