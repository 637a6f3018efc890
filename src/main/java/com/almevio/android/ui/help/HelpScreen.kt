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
 * 使い方・機能説明画面。
 *
 * 内容：
 * - アプリ概要
 * - タブ一覧（ホーム / 週間 / 友達 / カレンダー / ⚙️ 設定）
 * - 詳細機能説明
 * - 使い方のヒント
 */
@Composable
fun HelpScreen(
    onBack: () -> Unit = {},
) {
    // The scaffold's paddingValues go on before verticalScroll, so content starts below the top
    // bar and never scrolls under it. The later 16.dp padding sits inside the scroll area, so it
    // scrolls with the sections. The container colour matches the top bar, so the bar and
    // background read as one surface.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("使い方", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // With the default onBack, tapping this button does nothing. The
                        // contentDescription is what screen readers announce.
                        Icon(Icons.Default.ArrowBack, contentDescription = "戻る")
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
            // ─────────────────────────────────────────────────────────────
            // セクション: アプリについて
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "AlmeVio とは？") {
                Text(
                    text = "AlmeVio は、友達・大切な人との関係を可視化し、" +
                        "つながりを途切れさせないためのシニアコミュニティアプリです。" +
                        "誰と・いつコンタクトしたかを記録して、" +
                        "関係の深さを見える化します。",
                    color = Color(0xFF3A3530),
                    fontSize = 14.sp,
                    lineHeight = 22.sp,
                )
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: タブ一覧
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "タブ一覧") {
                HelpFeatureItem(
                    icon = "🏠",
                    title = "ホーム",
                    description = "累計コンタクトリングとポストカードを表示。" +
                        "つながりの状態が一目でわかります。" +
                        "ポストカードをタップして「わたし√」へ。",
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "📅",
                    title = "カレンダー",
                    description = "月単位でコンタクトを記録できます。" +
                        "日付をタップして電話・メッセージ・会食・ビデオを登録。" +
                        "コメントとカテゴリも追加できます。",
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "👥",
                    title = "友達",
                    description = "フレンドカードで友達を管理。" +
                        "名前・関係性・ペット・趣味・最終連絡日を記録できます。" +
                        "カードをタップして「私√」で月別予定一覧を確認。",
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "📊",
                    title = "週間",
                    description = "週ごとの活動記録を管理。" +
                        "週の目標・やったこと・メモを記録できます。" +
                        "矢印で前後の週に移動。",
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "⚙️",
                    title = "設定",
                    description = "アカウント教科書・ペット図鑑の切替、" +
                        "ダークモード、チュートリアル再表示、" +
                        "データエクスポート・インポートができます。",
                )
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: 友達カード
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "フレンドカードの使い方") {
                HelpBullet("+ ボタンで新しい友達を登録")
                HelpBullet("名前・すみれ（関係性・メモ）・ペット・趣味を入力")
                HelpBullet("👇 ボタンで次の連絡日を設定")
                HelpBullet("✏️ で情報を編集、🗑 で削除")
                HelpBullet("カードをタップで 私√ 月別予定一覧へ")
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: 私√
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "私√（わたしぴったん）とは？") {
                Text(
                    text = "特定の友達との関係性を月単位で振り返る画面です。",
                    color = Color(0xFF3A3530),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                HelpBullet("ペットと「月の恵みだよ」メッセージが友達ごと固定")
                HelpBullet("月別予定一覧 — 予定の一覧（閲覧専用）")
                HelpBullet("📅 アイコンを OFF にすると、カレンダータブで非表示")
                HelpBullet("連絡アイコンタップでカレンダーに自動連動")
                HelpBullet("📅 アイコンを ON に戻すだけで即座に表示")
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: ペット図鑑
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "ペット図鑑について") {
                Text(
                    text = "友達の登録時に、ペットをランダム（または友達IDで固定選択）で割り当てます。" +
                        "同じ友達・同じペット・同じメッセージが毎回表示されます。",
                    color = Color(0xFF3A3530),
                    fontSize = 14.sp,
                    lineHeight = 22.sp,
                )
                HelpBullet("健康: ドッグ / キャット / ハムスター / うさぎ / ハリネズミ（5種）")
                HelpBullet("大切: 仏壇 / マイルーム / 神棚（3種）")
                HelpBullet("設定タブ → ペット図鑑 で健康・大切のセクションを表示切替")
                // The total follows from the two bullets above: 5 + 3 = 8 kinds, and 8 × 15 = 120.
                // All three counts must change together.
                HelpBullet("ペット1匹につきメッセージ 15件（合計 120件）")
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: 累計コンタクトリング
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "累計コンタクトリング") {
                HelpBullet("色リングでつながりの深さを表示")
                HelpBullet("紫: 非常に少ない / 赤: 少ない / 橙: 普通 / 緑: 多い / 金: 非常に多い / ✨: 月の恵み達成")
                // Twelve a year means one reward for each month.
                HelpBullet("🎁 アイコンで毎月のご褒美が届きます（年間12個）")
            }

            // ─────────────────────────────────────────────────────────────
            // セクション: データ管理
            // ─────────────────────────────────────────────────────────────
            HelpSection(title = "データのエクスポート / インポート") {
                HelpBullet("設定タブ → アカウント教科書（管理セクション）で操作")
                HelpBullet("⬇️ エクスポート — JSON形式でデータを書き出し")
                HelpBullet("⬆️ インポート — JSONファイルからデータを復元")
                HelpBullet("定期的にバックアップして大切にお守りください")
            }

            // フッター
            Spacer(modifier = Modifier.height(8.dp))
            // The gap above the footer is 16 + 8 + 16 = 40dp, because spacedBy(16.dp) adds 16dp on
            // both sides of the 8dp Spacer. align works here only because this Text is a direct
            // child of the scrolling Column, and it centres just this line.
            Text(
                text = "Sample Works®  ↗",
                color = Color(0xFFFF6B9D),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            // The space below the footer is 16dp spacing + 8dp Spacer + 16dp padding = 40dp, the
            // same as the gap above it.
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
    // The title sits outside the card and the rows sit inside it. The content runs in ColumnScope,
    // so callers may use align or weight on their rows. Rows are stacked with no spacing between
    // them.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = title,
            color = Color(0xFF6B7280),
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
            shape = RoundedCornerShape(12.dp),
        ) {
            // This adds only vertical padding, to keep the first and last rows off the rounded
            // corners. Any horizontal inset is left to each row.
            Column(
                modifier = Modifier.padding(vertical = 4.dp),
            ) {
                content()
            }
        }
    }
}

@Composable
private fun HelpFeatureItem(
    icon: String,
    title: String,
    description: String,
) {
    // With top alignment, the emoji stays level with the title when the description wraps onto
    // several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is an emoji drawn as text, so its size is set in sp and follows the user's font
        // scale.
        Text(
            text = icon,
            fontSize = 20.sp,
        )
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

@Composable
private fun HelpBullet(text: String) {
    // With top alignment, the bullet stays on the first line of a wrapped entry instead of
    // centring against the whole block.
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

@Composable
private fun HelpDivider() {
    // The 16dp horizontal inset matches HelpFeatureItem's horizontal padding, so the line spans
    // exactly the width of the item text. Dividers are placed only between items, never after the
    // last one.
    androidx.compose.material3.Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.LightGray.copy(alpha = 0.3f),
    )
}
