/*
 * Keeps fixed composable lambdas as object-level values, so each is built once and the same
 * instance is reused every time the section recomposes. The RowScope lambdas fill row-shaped slots
 * such as buttons, laying out their text and icons horizontally. The plain lambdas fill
 * single-content slots such as an icon, a title and a body message.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

// Shared composable content used by the quick record section and its VIP dialog.
object ComposableSingletonsQuickRecordSection {
  /**
   * The label and the settings icon share the primary color, with a 4 dp spacer between them. The
   * icon's content description repeats the label, so screen readers announce the same word.
   */
  internal val manageButtonContent: @Composable RowScope.() -> Unit = {
      Text(
        text = "管理",
        color = primary,
        fontSize = 13.sp
      )
      Spacer(Modifier.width(4.dp))
      Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "管理",
        modifier = Modifier.size(16.dp),
        tint = primary
      )
  }
  /**
   * The text has no styling of its own, so its color and typography come from the button that
   * supplies the RowScope.
   */
  internal val upgradeNowLabel: @Composable RowScope.() -> Unit = {
      Text(text = "立即升级")
  }
  /**
   * onSurfaceVariant makes this postpone label look secondary next to the unstyled upgrade label.
   */
  internal val maybeLaterLabel: @Composable RowScope.() -> Unit = {
      Text(
        text = "稍后再说",
        color = MaterialTheme.colorScheme.onSurfaceVariant
      )
  }
  /**
   * The icon uses a fixed opaque ARGB tint that does not follow the theme, and its 48 dp size
   * makes it the dialog's visual anchor.
   */
  internal val vipIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Default.WorkspacePremium,
        contentDescription = "VIP",
        modifier = Modifier.size(48.dp),
        tint = Color(0xFFFFD700)
      )
  }
  internal val vipFeatureTitle: @Composable () -> Unit = {
      Text(
        text = "VIP功能",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
      )
  }
  /**
   * The \n breaks the message into two lines, and TextAlign.Center centers both lines within the
   * text's width.
   */
  internal val vipQuickButtonsMessage: @Composable () -> Unit = {
      Text(
        text = "5-8号快捷按钮是VIP专属功能。\n升级VIP即可使用更多快捷按钮，提升记录效率！",
        fontSize = 14.sp,
        textAlign = TextAlign.Center
      )
  }
}
