/*
 * Renders the panel shown once a lifetime code has been delivered: a heading, the crown card, a
 * thank-you note and a confirm button. The Compose states it receives are shared with the caller
 * and are read during composition, so changes to the nickname or saving flag recompose this panel.
 * The button hands context, scope, saving flag, user id, tokens and code state to a
 * FirstDeliveryClick handler. The button's label also receives savingState.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class FirstDeliveryEffectContent(
    private val code: String,
    private val deliveryNicknameState: MutableState<String>,
    private val savingState: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val deliveryUserIdState: MutableIntState,
    private val tokens: TokenManager,
    private val deliveryCodeState: MutableState<String>
) {
    /**
     * Must be called from composition. The state reads below happen here, so they subscribe this
     * content to recomposition.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("👑 终身典藏专属号已授予", fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
            // The nickname is read from state rather than captured once, so the card follows later
            // edits to deliveryNicknameState.
            LifetimeBlackGoldCrownCard(code = code, nickname = deliveryNicknameState.value)
            Text(
                "感谢你成为 Timarkin 终身挚友！专属编号已永久刻录至你的账号与个人中心。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp
            )
            // The button is enabled only while savingState is false, so it cannot be pressed again
            // until that flag is cleared; the click handler gets the same savingState it is gated
            // on.
            Button(
                onClick = FirstDeliveryClick(context, scope, savingState, deliveryUserIdState, tokens, deliveryCodeState),
                enabled = !savingState.value,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB45309))
            ) { FirstDeliveryButtonLabel(savingState) }
        }
    }
}
