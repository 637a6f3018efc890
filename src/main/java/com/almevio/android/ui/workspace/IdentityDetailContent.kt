/*
 * Renders the identity detail panel, either with the user's real lifetime code or with a
 * placeholder and an invitation to unlock. The same condition, lifetime status plus a non-blank
 * code, drives both the card's code and the explanatory text, so the two always agree. An unlock
 * button appears only for non-lifetime users who have an unlock callback, and it dismisses before
 * unlocking. A dismiss button is always shown, labelled by IdentityDetailButtonLabel.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class IdentityDetailContent(
    private val isLifetime: Boolean,
    private val code: String?,
    private val nickname: String,
    private val onUnlockLifetime: (() -> Unit)?,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The real code is used only when both conditions hold. For example, isLifetime=true
            // with code " " yields "NO.xxxxx", and isLifetime=false yields the placeholder
            // whatever the code is.
            val displayCode = code.takeIf { isLifetime && !it.isNullOrBlank() } ?: "NO.xxxxx"
            // Non-lifetime users see a fixed placeholder name instead of their nickname, even
            // though the nickname is passed in.
            LifetimeBlackGoldCrownCard(code = displayCode, nickname = if (isLifetime) nickname else "待授予终身挚友")
            // This uses the same test as displayCode, so the text about a permanent code appears
            // only when a real code is on the card.
            Text(
                if (isLifetime && !code.isNullOrBlank()) "这是你的永久唯一专属编号 · 全端同步铭刻展示，永久绑定当前账号。" else "开通终身会员后系统将自动授予永久唯一专属编号 · 全端同步铭刻展示在你的个人中心。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            )
            // The unlock button is only offered to non-lifetime users when an unlock action is available.
            if (!isLifetime && onUnlockLifetime != null) {
                val unlockText = "开通终身会员 ✨"
                // The handler is remembered with both callbacks as keys, so one instance is reused
                // across recompositions until either callback changes. onUnlockLifetime is
                // smart-cast to non-null here because of the enclosing check.
                val onUnlockClick = remember(onDismiss, onUnlockLifetime) {
                    IdentityDetailDismissUnlock(onDismiss, onUnlockLifetime)
                }
                Button(
                    onClick = onUnlockClick,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB45309))
                ) { Text(unlockText, fontWeight = FontWeight.ExtraBold) }
            }
            // Shown in every state. The label class is constructed and then invoked at once with
            // (), which makes it composable content.
            TextButton(onClick = onDismiss) {
                IdentityDetailButtonLabel(isLifetime)()
            }
        }
    }
}
