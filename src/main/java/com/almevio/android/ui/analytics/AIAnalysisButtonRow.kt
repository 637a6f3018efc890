/*
 * Lays out the bottom action row: a narrower outlined retry button and a wider filled save button.
 * The save button, its label and the save routine all share one MutableState saving flag. Clicking
 * save starts the save through a launcher. While the flag is true the save button is disabled,
 * which blocks overlapping saves, and its label shows progress.
 */
package com.almevio.android.ui.analytics

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * 底部操作区：重新分析 + 保存长图
 */
@Composable
internal fun AIAnalysisButtonRow(
    onRetry: () -> Unit,
    aiPrimary: Color,
    aiBody: Color,
    isSaving: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    context: Context,
    report: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OutlinedButton(
            onClick = onRetry,
            modifier = Modifier.weight(0.38f),
            shape = RoundedCornerShape(999.dp),
            border = BorderStroke(1.dp, Color(0xFFE5E7EB))
        ) {
            RetryLabel(aiBody)
        }
        Button(
            onClick = SaveReportLauncher(coroutineScope, context, isSaving, report),
            modifier = Modifier.weight(0.62f),
            enabled = !isSaving.value,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(containerColor = aiPrimary)
        ) {
            SavingLabel(isSaving)
        }
    }
}
