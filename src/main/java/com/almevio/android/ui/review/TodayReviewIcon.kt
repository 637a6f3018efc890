/*
 * Composable icon that shows Edit when a review for today exists and Add otherwise, with a content
 * description to match.
 */
package com.almevio.android.ui.review

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.model.DailyReview

internal class TodayReviewIcon(private val todayReview: State<DailyReview?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the State during composition subscribes this icon, so it recomposes when today's
        // review appears or is removed.
        val isExisting = todayReview.value != null
        Icon(
            imageVector = if (isExisting) Icons.Default.Edit else Icons.Default.Add,
            contentDescription = if (isExisting) "编辑今日复盘" else "创建复盘"
        )
    }
}
