package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SummarySurface(
    private val scheme: ColorScheme,
    private val onMembership: () -> Unit,
    private val kindDelegate: MutableState<String>,
    private val recordsDelegate: MutableState<List<MobileTagChronicleRules.Item>>,
    private val todosDelegate: MutableState<List<MobileTagChronicleRules.TodoItem>>,
    private val summaryDelegate: MutableState<MobileTagChronicleRules.Summary?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
                Surface(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp), shape = RoundedCornerShape(20.dp), color = scheme.surface.copy(alpha = 0.94f), tonalElevation = 0.dp, shadowElevation = 2.dp, border = BorderStroke(0.5.dp, scheme.primary.copy(alpha = 0.25f))) {
                    Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        val visible = if (kindDelegate.value == "records") recordsDelegate.value.size else todosDelegate.value.size
                        Text("👑 已预览最近 $visible 条记录", color = scheme.onSurface, fontWeight = FontWeight.ExtraBold)
                        // The summary is read once into a local so the null check and the count
                        // use the same value.
                        val summary = summaryDelegate.value
                        // A null summary gives a generic upsell sentence. Otherwise the sentence
                        // embeds summary.count.
                        Text(if (summary == null) "升级会员后，解锁这个标签从开始到现在的全部历史流水与汇总。" else "这个标签累计留下 ${summary.count} 段印记，升级会员解锁全部历史流水、月份筛选与深度汇总。", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        // A 999.dp corner radius is larger than the button, so the ends come out
                        // fully rounded.
                        Button(onClick = onMembership, shape = RoundedCornerShape(999.dp)) { Text("升级会员解锁全部流水") }
                    }
                }
    }
}
