/*
 * Builds a scrollable help page: a Scaffold with a back-arrow top bar holds a column of five
 * titled sections, each drawn by HelpSection as a grey caption above a white rounded card. The
 * rows inside each card come from HelpScreenLambda objects invoked in the card's column.
 * HelpFeatureItem, HelpBullet and HelpDivider provide row styles for such content. Colors, sizes
 * and spacing are fixed literals, so restyling means editing each composable.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 使用帮助：使用说明、会员功能、数据统计、使用技巧与联系方式（HelpScreenLambda4-8）。
 */
@Composable
fun HelpScreen(
    onBack: () -> Unit = {},
) {
    // The top bar and the body share the same light grey background, so the bar blends into the
    // page. In the body, padding(paddingValues) comes before verticalScroll so the scroll area
    // starts below the bar. The inner 16.dp padding comes after it, so that padding scrolls with
    // the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("使用帮助", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // With the default onBack, tapping this button does nothing. The
                        // contentDescription is what screen readers announce.
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFF8F9FA),
                    navigationIconContentColor = Color(0xFF1A1A1A),
                    titleContentColor = Color(0xFF1A1A1A),
                ),
            )
        },
        containerColor = Color(0xFFF8F9FA),
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            HelpSection(title = "使用说明") { with(HelpScreenLambda5) { invoke() } }
            // Sections appear in call order, which differs from the numeric suffixes: Lambda5
            // comes first, then Lambda4, then 6, 7 and 8.
            HelpSection(title = "会员功能") { with(HelpScreenLambda4) { invoke() } }
            HelpSection(title = "数据统计") { with(HelpScreenLambda6) { invoke() } }
            HelpSection(title = "使用技巧") { with(HelpScreenLambda7) { invoke() } }
            HelpSection(title = "联系我们") { with(HelpScreenLambda8) { invoke() } }
            // This spacer adds to the 16.dp spacedBy gap and the 16.dp bottom padding, giving 16 +
            // 8 + 16 = 40.dp below the last card.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// 補助コンポーネント
// ─────────────────────────────────────────────────────────────────

@Composable
private fun HelpSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caption and card sit 4.dp apart. Content gets a ColumnScope receiver so callers can use
    // column-scoped modifiers such as weight or align.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = title,
            color = Color(0xFF6B7280),
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        )
        // fillMaxWidth makes every card span the page width whatever its rows contain, keeping the
        // five cards aligned.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            // Only vertical padding is applied here; horizontal insets are left to each row, as
            // HelpFeatureItem and HelpDivider each add their own 16.dp.
            Column(
                modifier = Modifier.padding(vertical = 4.dp),
            ) {
                // Rows are stacked with no spacing, so any separation between them must come from
                // the rows themselves or from dividers.
                content()
            }
        }
    }
}

/**
 * Lays out one card row with the icon string shown as 20.sp text on the left and a title over a
 * description on the right. Top alignment lets a multi-line description grow downward without
 * recentering the icon.
 */
@Composable
internal fun HelpFeatureItem(
    icon: String,
    title: String,
    description: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = icon,
            fontSize = 20.sp,
        )
        // The description has an explicit 20.sp line height, which sets its spacing once the text
        // wraps.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = title,
                color = Color(0xFF1A1A1A),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = description,
                color = Color(0xFF6B7280),
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * Draws a bold indigo dot before grey text, both at 14.sp and top-aligned so the dot stays beside
 * the first line when the text wraps. It adds no padding, so the caller sets its inset.
 */
@Composable
private fun HelpBullet(text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "•",
            color = Color(0xFF4F46E5),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = text,
            color = Color(0xFF555555),
            fontSize = 14.sp,
        )
    }
}

/**
 * Draws a faint line inset by 16.dp on both sides, matching HelpFeatureItem's horizontal padding
 * so the line lines up with row content.
 */
@Composable
internal fun HelpDivider() {
    androidx.compose.material3.Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.LightGray.copy(alpha = 0.3f),
    )
}
