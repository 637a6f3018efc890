/*
 * The AI analysis sheet: generates the period's report (POST analytics/ai-report through the view
 * model), shows the quota, the error with a retry, and the report with the retry / save row.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.network.QuotaInfo

/** 重新分析按钮文案 */
@Composable
internal fun RetryLabel(color: Color) {
    // The caller supplies the tint, and the label text is fixed.
    Text("🔄 重新分析", color = color, fontSize = 13.sp)
}

/** AI 分析底部弹窗 */
@Composable
internal fun AIAnalysisSheet(
    report: String?,
    isGenerating: Boolean,
    error: String?,
    quotaInfo: QuotaInfo?,
    onGenerate: () -> Unit,
    onDismiss: () -> Unit
) {
    val aiPrimary = Color(0xFF667EEA)
    val aiBody = Color(0xFF374151)
    // The saving flag is remembered here, so it survives recomposition of the sheet while the
    // report stays on screen. It is passed to AIAnalysisButtonRow together with the coroutine
    // scope and context.
    val isSaving = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
            Text("✨ AI 数据分析", fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The quota line appears only once quotaInfo is known. When hasLimit is false, the
            // remaining/total pair is replaced by the unlimited text. For example, remaining 3 of
            // total 10 renders "本月剩余 3/10 次".
            quotaInfo?.let {
                Text(
                    if (it.hasLimit) "本月剩余 ${it.remaining}/${it.total} 次" else "不限次数",
                    fontSize = 12.sp, color = aiBody
                )
            }
            when {
                // The branches are tried in order. A running generation hides any earlier error or
                // report, and an error hides a report. The generate button shows only when none of
                // the three is set.
                isGenerating -> {
                    CircularProgressIndicator(Modifier.padding(24.dp))
                    Text("AI 正在分析…", color = aiBody)
                }
                error != null -> {
                    Text(error, color = Color(0xFFDC2626), modifier = Modifier.padding(vertical = 12.dp))
                    // Retry calls the same onGenerate as the initial generate button, so it
                    // requests a new report rather than resending the failed one.
                    Button(onClick = onGenerate, colors = ButtonDefaults.buttonColors(containerColor = aiPrimary)) { Text("重试") }
                }
                // The report is capped at 420dp and scrolls inside that height, so a long text
                // does not stretch the sheet.
                report != null -> Text(
                    report, color = aiBody, fontSize = 14.sp,
                    modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()).padding(vertical = 12.dp)
                )
                else -> Button(onClick = onGenerate, colors = ButtonDefaults.buttonColors(containerColor = aiPrimary)) { Text("生成报告") }
            }
        }
        // This row sits outside the padded column, directly in the sheet. It is composed only when
        // a report exists and no generation is running, so it disappears while a new report is
        // being produced.
        if (report != null && !isGenerating) {
            AIAnalysisButtonRow(onGenerate, aiPrimary, aiBody, isSaving, coroutineScope, context, report)
        }
    }
}
