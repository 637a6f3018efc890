/*
 * Renders the compose form of a community card inside a column. It has a header with a draft chip,
 * a three-way kind selector, a text editor, an asset strip with an add button, an optional consent
 * row, an error line and a submit button. It holds no state of its own: everything shown comes
 * from the MobileCommunityState passed in. Every tap is reported outward as an action name plus a
 * JsonObject payload through onAction, except typing, which goes through onText. The selected
 * kind, asset list, consent and sending flag only change after the caller updates the state and
 * recomposes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

/**
 * Extends ColumnScope so the rows below stack in the caller's column. busy disables the tappable
 * chips and buttons, while state.sending separately locks the editor and the consent row and swaps
 * the submit label for a spinner. media is a slot the caller fills to preview assets, and its
 * Boolean tells whether the values are local paths.
 */
@Composable
internal fun ColumnScope.SocialCardContent(
  state: MobileCommunityState,
  colors: ColorScheme,
  media: @Composable (List<String>, Boolean) -> Unit,
  onAction: (String, JsonObject) -> Unit,
  busy: Boolean,
  onText: (String) -> Unit,
) {
    // The title takes all free width through weight(1f), which pushes the draft chip to the right
    // edge of the header row.
    Row(
              Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.CenterVertically,
            ) {
              androidx.compose.material3.Text(
                "写点什么",
                Modifier.weight(1f),
                color = colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
              )
              // Sends the save-draft action with an empty payload, so nothing about the current
              // text or assets travels with it.
              Surface(
                onClick = {
                  onAction(
                    "mobile-sns-save-draft",
                    JsonObject(),
                  )
                },
                enabled = !busy,
                shape = RoundedCornerShape(9.dp),
                color = colors.onSurface.copy(alpha = 0.055f),
              ) {
                Row(
                  Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
                  verticalAlignment = Alignment.CenterVertically,
                  horizontalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                  Icon(Icons.Rounded.Draw, null, tint = colors.onSurfaceVariant, modifier = Modifier.size(12.dp))
                  androidx.compose.material3.Text("保存草稿", color = colors.onSurfaceVariant, fontSize = 11.sp)
                }
              }
            }
            // The three kind chips each use weight(1f), so they split the row evenly whatever
            // their label lengths.
            Row(
              Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.spacedBy(8.dp),
              verticalAlignment = Alignment.Top,
            ) {
              // Each pair holds a wire value and a label. The first value is what gets compared
              // with state.kind and sent in the payload; the label is only displayed.
              listOf(
                "discussion" to "讨论",
                "suggestion" to "公开建议",
                "private" to "私密反馈",
              ).forEach { (kind, label) ->
                val selected = state.kind == kind
                // A tap only requests the change by sending {"kind": kind}, and the highlight
                // moves once state.kind is updated. Tapping the chip that is already selected
                // still sends the action.
                Surface(
                  onClick = { onAction("mobile-sns-compose", onGptsJsonObject { addProperty("kind", kind) }) },
                  modifier = Modifier.weight(1f),
                  enabled = !busy,
                  shape = RoundedCornerShape(10.dp),
                  color = if (selected) colors.primary.copy(alpha = 0.12f) else colors.onSurface.copy(alpha = 0.045f),
                ) {
                  Column(Modifier.fillMaxWidth().padding(vertical = 9.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    androidx.compose.material3.Text(label, color = if (selected) colors.primary else colors.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                      )
                    }
                  }
                }
              }
              // The hint switches only on "private", so both public kinds share the second
              // message.
              androidx.compose.material3.Text(
                if (state.kind == "private") "仅你和管理员可见，可在我的反馈里继续追问。" else "请勿包含隐私信息；提交后可在我的发布查看。",
                color = colors.onSurfaceVariant,
                fontSize = 11.sp,
              )
              androidx.compose.material3.Text("正文", color = colors.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
              )
              Box(
                Modifier
                  .fillMaxWidth()
                  .heightIn(min = 96.dp)
                  .clip(RoundedCornerShape(12.dp))
                  .background(colors.onSurface.copy(alpha = 0.045f))
                  .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
              ) {
                // The field is controlled: it shows state.text and forwards each edit to onText.
                // If the caller does not write the new value back, typed characters vanish on the
                // next recomposition. Editing locks on state.sending rather than busy.
                BasicTextField(
                  value = state.text,
                  onValueChange = onText,
                  modifier = Modifier.fillMaxWidth().heightIn(min = 76.dp),
                  enabled = !state.sending,
                  textStyle = TextStyle(color = colors.onSurface, fontSize = 14.sp, lineHeight = 20.sp),
                  cursorBrush = SolidColor(colors.primary),
                  decorationBox = { inner ->
                    if (state.text.isBlank()) {
                      // The placeholder is drawn under the inner text only while the text is
                      // blank, so whitespace-only input still shows it. Its wording differs for
                      // "suggestion".
                      androidx.compose.material3.Text(if (state.kind == "suggestion") "写下可公开的具体建议" else "写下想说的话", color = colors.onSurface.copy(alpha = 0.28f),
                        fontSize = 14.sp,
                      )
                    }
                    inner()
                  },
                )
              }
              // With an empty asset list this whole block is skipped, so the media slot is never
              // called with zero values.
              if (state.assets.isNotEmpty()) {
                // Private feedback shows local paths, public posts show uploaded asset ids
                val mediaValues = state.assets.map { asset -> text(asset, if (state.kind == "private") "path" else "id") }
                // The flag is true only for private feedback, which matches the field read from
                // each asset just above.
                media(mediaValues, state.kind == "private")
                Row(
                  Modifier.horizontalScroll(rememberScrollState()),
                  horizontalArrangement = Arrangement.spacedBy(6.dp),
                  verticalAlignment = Alignment.Top,
                ) {
                  // One removable chip is shown per asset. The label counts from 1 while the
                  // payload index stays zero-based, so the third chip shows 3 and sends assetIndex
                  // 2. The chips carry only a position, not the asset itself, so removal must go
                  // by that index.
                  state.assets.forEachIndexed { index, _ ->
                    Surface(
                      onClick = { onAction("mobile-sns-remove-asset", onGptsJsonObject { addProperty("assetIndex", index) }) },
                      enabled = !busy,
                      shape = RoundedCornerShape(8.dp),
                      color = colors.error.copy(alpha = 0.09f),
                    ) {
                      Row(
                        Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                      ) {
                        Icon(Icons.Rounded.Close, null, tint = colors.error, modifier = Modifier.size(12.dp))
                        androidx.compose.material3.Text("素材${index + 1}", color = colors.error, fontSize = 11.sp)
                      }
                    }
                  }
                }
              }
              // The add button disappears once five assets exist rather than turning disabled.
              // With 3 assets it reads 3/5; at 5 it is hidden; a list longer than five also hides
              // it.
              if (state.assets.size < 5) {
                Surface(
                  onClick = {
                    onAction(
                      "mobile-sns-add-asset",
                      JsonObject(),
                    )
                  },
                  enabled = !busy,
                  shape = RoundedCornerShape(10.dp),
                  color = colors.onSurface.copy(alpha = 0.055f),
                ) {
                  Row(
                    Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                  ) {
                    // The icon and label change with kind, but the same add-asset action with an
                    // empty payload is sent for every kind.
                    Icon(if (state.kind == "private") Icons.Rounded.PhotoLibrary else Icons.Rounded.AutoAwesome, null, tint = colors.onSurfaceVariant,
                      modifier = Modifier.size(14.dp),
                    )
                    androidx.compose.material3.Text(
                      if (state.kind == "private") "添加照片 ${state.assets.size}/5" else "添加素材 ${state.assets.size}/5",
                      color = colors.onSurface,
                      fontSize = 12.sp,
                      fontWeight = FontWeight.Bold,
                    )
                  }
                }
              }
              // Consent is shown only for public suggestions, so other kinds never display or
              // change it.
              if (state.kind == "suggestion") {
                // The whole row is clickable and sends the inverse of state.consent. The toggle
                // therefore depends on the current state rather than a local flag, and repeated
                // taps before a state update send the same value.
                Row(
                  Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !state.sending) { onAction("mobile-sns-set-consent", onGptsJsonObject { addProperty("consent", !state.consent) }) },
                  horizontalArrangement = Arrangement.Start,
                  verticalAlignment = Alignment.CenterVertically,
                ) {
                  // The checkbox sends the value it reports, which is the negation of
                  // state.consent. Checkbox taps and row taps therefore produce the same payload.
                  Checkbox(
                    checked = state.consent,
                    onCheckedChange = { onAction("mobile-sns-set-consent", onGptsJsonObject { addProperty("consent", it) }) },
                    enabled = !state.sending,
                  )
                  androidx.compose.material3.Text(
                    "此建议可公开展示，不含个人信息",
                    Modifier.weight(1f),
                    color = colors.onSurfaceVariant,
                    fontSize = 12.sp,
                  )
                }
              }
              // The value is copied to a local val so that the null check smart-casts it for the
              // Text below.
              val composeErrorText = state.composeError
              if (composeErrorText != null) {
                androidx.compose.material3.Text(composeErrorText, color = colors.error, fontSize = 12.sp)
              }
              // Submit sends an empty payload, so the text, kind, assets and consent are not
              // passed with it.
              Button(
                onClick = { onAction("mobile-sns-submit", JsonObject()) },
                modifier = Modifier.fillMaxWidth().height(42.dp),
                enabled = !busy,
                shape = RoundedCornerShape(12.dp),
              ) {
                // While sending, the spinner replaces the label. The button's enabled state
                // follows busy, not state.sending.
                if (state.sending) {
                  CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                  // The submit label is keyed on kind. Any value other than "private" or
                  // "suggestion" falls back to the discussion label.
                  androidx.compose.material3.Text(
                    when (state.kind) {
                      "private" -> "提交给管理员"
                      "suggestion" -> "提交公开建议"
                      else -> "发布讨论"
                    },
                    fontWeight = FontWeight.Bold,
                  )
                }
              }
}
