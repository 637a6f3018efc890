/*
 * Renders a full-screen, scrollable growth dialog from one MobileGrowthRules.Overview snapshot and
 * the given color scheme. The class keeps no state of its own: every value comes in through the
 * constructor. User actions go back out through onDismiss and onClaim, and the caller owns the
 * claiming flag and updates it. Sections stack top to bottom in a fixed order: the title bar, an
 * optional notice, an optional claim card, the rank and detail cards, the level ladder, and the
 * badge panel.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 成长等级与成就弹窗内容：等级卡 + 等级详情 + 八级成长之路 + 已获得印章。
 */
internal class MobileGrowthDialogContent(
    private val notice: String?,
    private val overview: MobileGrowthRules.Overview,
    private val scheme: ColorScheme,
    private val onDismiss: () -> Unit,
    private val onClaim: () -> Unit,
    private val claiming: Boolean,
) {
    /**
     * Because invoke is an operator, a caller builds the object and then calls the instance like a
     * composable function.
     */
    @Composable
    operator fun invoke() {
        // The modifier order matters here. The system-bar insets come before verticalScroll, so
        // the scrolling content never slides under the status or navigation bar. The 16dp padding
        // comes after verticalScroll, so it scrolls along with the content.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // The title gets weight(1f), so it takes all the spare width and pushes the dismiss
            // button to the far end of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "成长等级与成就",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f),
                )
                TextButton(
                    onClick = onDismiss,
                ) { MobileGrowthDismissLabel() }
            }
            // When notice is null, this line is skipped entirely and takes no space in the column.
            if (notice != null) {
                Text(notice, style = MaterialTheme.typography.labelMedium, color = scheme.primary)
            }

            // The claim card appears only while overview.pending is non-null.
            overview.pending?.let { pending ->
                // 有待领取徽章时显示领取卡片
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = scheme.primaryContainer,
                ) {
                    // The claiming flag is passed straight through, so the card can show that a
                    // claim is already in progress. A tap only calls onClaim, and the caller
                    // decides what happens next.
                    PendingClaimContent(
                        pending = pending,
                        claiming = claiming,
                        totalXp = overview.totalExp,
                        onClaim = onClaim,
                    )
                }
            }

            // 等级卡
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = scheme.surface.copy(alpha = 1f),
                tonalElevation = 0.dp,
                border = androidx.compose.foundation.BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.6f)),
            ) { RankHeaderContent(overview, scheme) }

            // 等级详情
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = scheme.surface.copy(alpha = 1f),
                tonalElevation = 0.dp,
                border = androidx.compose.foundation.BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.6f)),
            ) { RankDetailContent(overview, scheme) }

            Text(
                text = "八级成长之路",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 4.dp),
            )
            // Every level in MobileGrowthRules.levels is drawn, in list order, whatever the user's
            // level is. Each entry's state comes from comparing its level number with
            // overview.level.
            MobileGrowthRules.levels.forEach { level ->
                val step = MobileGrowthRules.step(level.level, overview.level)
                // Only the CURRENT step is highlighted. It gets a primaryContainer fill and a 1dp
                // primary border at 0.4 alpha. Every other step gets a plain surface with a 0.5dp
                // outlineVariant border at 0.5 alpha.
                val isCurrent = step == MobileGrowthRules.Step.CURRENT
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = if (isCurrent) scheme.primaryContainer else scheme.surface.copy(alpha = 1f),
                    tonalElevation = 0.dp,
                    border = androidx.compose.foundation.BorderStroke(
                        width = if (isCurrent) 1.dp else 0.5.dp,
                        color = (if (isCurrent) scheme.primary else scheme.outlineVariant)
                            .copy(alpha = if (isCurrent) 0.4f else 0.5f),
                    ),
                ) { LevelStepContent(level, step, scheme) }
            }

            // The count comes from overview.badges.size. For example, three badges render as
            // 已获得印章（3）.
            Text(
                text = "已获得印章（${overview.badges.size}）",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(top = 4.dp),
            )
            // BadgesContent receives the whole overview rather than only the badge list.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = scheme.surface.copy(alpha = 1f),
                tonalElevation = 0.dp,
                border = androidx.compose.foundation.BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.6f)),
            ) { BadgesContent(overview, scheme) }
        }
    }
}
