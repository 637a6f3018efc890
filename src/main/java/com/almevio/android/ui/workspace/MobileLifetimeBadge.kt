/*
 * Renders the lifetime-membership decorations in Jetpack Compose: a tappable gradient capsule, a
 * black-gold card with the serial and cardholder, a detail dialog, and a one-time blocking dialog
 * that announces a newly delivered lifetime code. All four share the private palette constants and
 * take their texts, detail rows and delivered-flag storage from MobileLifetimeBadgeRules. The
 * first-delivery effect runs a chain once per composition: read the stored token and user, stop if
 * the local flag is set, fetch subscription info, then account settings. It shows its dialog only
 * when every check passes. Confirming it writes the local flag, so later launches stop before any
 * request.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException

/**
 * Lifetime member decoration components.
 *
 * All lifetime UI uses the black-gold palette (near-black base + metallic gold).
 * This set of components provides 4 visual entry points:
 * 1. [LifetimeSparkleCapsule]       - Capsule badge
 * 2. [LifetimeBlackGoldCrownCard]   - Black-gold collector's card (crown bar + serial + cardholder)
 * 3. [LifetimeIdentityDetailDialog] - Lifetime identity detail Dialog
 * 4. [LifetimeFirstDeliveryEffect]  - Blocking Dialog shown when the lifetime code is delivered for the first time
 */

// Black-gold palette: near-black base / metallic gold
private val ObsidianStart = Color(0xFF14151C)
/**
 * Near-black gradient stops for the card background; ObsidianStart also tints the dark icon and
 * the label on the gold confirm button.
 */
private val ObsidianMid = Color(0xFF211C16)
private val ObsidianEnd = Color(0xFF121318)
/**
 * GoldLight and GoldMid are reused for borders, text and the gold gradients, often with an alpha
 * copy rather than a separate constant.
 */
private val GoldLight = Color(0xFFFDE68A)
private val GoldMid = Color(0xFFD4A24C)

// Colored gradient, for the capsule badge
private val PurpleGoldStart = Color(0xFF5B21B6)
/**
 * Purple-to-amber stops used only by the capsule's horizontal gradient.
 */
private val PurpleGoldMid = Color(0xFF7C3AED)
private val PurpleGoldEnd = Color(0xFFD97706)

/**
 * Full-width pill whose label comes from capsuleText(isLifetime, lifetimeMemberCode), so the same
 * capsule serves both members and non-members; the whole pill forwards taps to onClick.
 */
@Composable
fun LifetimeSparkleCapsule(
    isLifetime: Boolean,
    lifetimeMemberCode: String?,
    onClick: () -> Unit,
) {
    // Shape for the Surface outline and border; the clip below uses an equal shape so the gradient
    // drawn by background() follows the same rounded edge.
    val shape = RoundedCornerShape(999.dp)
    // The Surface color is transparent so the gradient painted by the modifier shows through. clip
    // comes before background and clickable, so both the gradient and the ripple stay inside the
    // pill.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(999.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        PurpleGoldStart,
                        PurpleGoldMid,
                        PurpleGoldEnd,
                    )
                )
            )
            .clickable(onClick = onClick),
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(0.8.dp, GoldLight.copy(alpha = 0.7f)),
    ) {
        // Icon and label are centered as a group inside the full-width pill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = GoldLight,
            )
            Spacer(modifier = Modifier.width(6.dp))
            // maxLines = 1 keeps the pill one line high; a long capsuleText result is cut rather
            // than wrapped.
            Text(
                text = MobileLifetimeBadgeRules.capsuleText(isLifetime, lifetimeMemberCode),
                color = Color.White,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Card with a crown bar and serial on top and a cardholder line below. It is only clickable when
 * onClick is given.
 */
@Composable
fun LifetimeBlackGoldCrownCard(
    code: String,
    nickname: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Same pairing as the capsule: this shape drives the Surface outline, border and shadow, and
    // the equal clip shape bounds the gradient background.
    val shape = RoundedCornerShape(20.dp)
    // When onClick is null, then(Modifier) adds nothing, so the card gets no click handling and no
    // ripple.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        ObsidianStart,
                        ObsidianMid,
                        ObsidianEnd,
                    )
                )
            )
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
            ),
        shape = shape,
        color = Color.Transparent,
        shadowElevation = 6.dp,
        border = BorderStroke(
            1.dp,
            Brush.horizontalGradient(
                listOf(GoldLight, GoldMid, GoldLight.copy(alpha = 0.6f))
            ),
        ),
    ) {
        // spacedBy(10.dp) puts a fixed gap between the crown bar row and the cardholder row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Top crown bar with the serial number on the right
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Left cluster of the crown bar; SpaceBetween on the parent row pushes the serial
                // pill to the far edge.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 30.dp gold disc; the dark icon tint contrasts with the gold gradient behind
                    // it.
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.linearGradient(
                                    listOf(GoldLight, GoldMid)
                                )
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.WorkspacePremium,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = ObsidianStart,
                        )
                    }
                    // Two-line title stacked to the right of the crown icon.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "终身典藏会员",
                            color = GoldLight,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        Text(
                            text = "TIMARKIN LIFETIME COLLECTOR",
                            color = GoldMid.copy(alpha = 0.85f),
                            fontSize = 9.sp,
                            letterSpacing = 1.sp,
                        )
                    }
                }

                // Serial number bar
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = GoldMid.copy(alpha = 0.18f),
                    border = BorderStroke(0.6.dp, GoldLight.copy(alpha = 0.5f)),
                ) {
                    // A blank or whitespace-only code shows a dash, so the pill never collapses to
                    // an empty capsule.
                    Text(
                        text = code.ifBlank { "—" },
                        color = GoldMid,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    )
                }
            }

            // Cardholder
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank nickname falls back to the fixed default name inside the cardholder
                // label.
                Text(
                    text = "持卡人：${nickname.ifBlank { "替码挚友" }}",
                    color = Color.White.copy(alpha = 0.78f),
                    fontSize = 11.5.sp,
                )
                // Fixed caption on the right side of the cardholder row; it does not depend on any
                // parameter.
                Text(
                    text = "永久唯一专属编号 · 全端同步铭刻展示",
                    color = GoldMid,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Lifetime identity detail Dialog:
 * shows the lifetime serial number for lifetime members, otherwise offers an entry to unlock the lifetime membership.
 */
@Composable
fun LifetimeIdentityDetailDialog(
    isLifetime: Boolean,
    code: String?,
    seatRange: String?,
    nickname: String,
    onDismiss: () -> Unit,
    onUnlockLifetime: (() -> Unit)? = null,
) {
    // Back press and outside taps call onDismiss, the same callback as the close button, so the
    // caller owns the visibility state.
    Dialog(onDismissRequest = onDismiss) {
        // Themed surface, unlike the fixed dark card, with a translucent gold border.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, GoldMid.copy(alpha = 0.45f)),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Header row: weight(1f) on the title pushes the close button to the end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.WorkspacePremium,
                        contentDescription = null,
                        tint = GoldMid,
                        modifier = Modifier.size(18.dp),
                    )
                    Text(
                        text = "我的终身识别",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 6.dp).weight(1f),
                    )
                    TextButton(onClick = onDismiss) { Text("关闭", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // Fixed description shown to members and non-members alike.
                Text(
                    text = "平台终身会员身份，全端同步展示；个人档案、认知模型、群思想职业护航同享。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.5.sp,
                )
                // detailRows returns label/value pairs. Each row puts the label in the weighted
                // left cell and the value at the right edge. The number of rows depends entirely
                // on what detailRows returns for these inputs.
                MobileLifetimeBadgeRules.detailRows(isLifetime, code, nickname).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = row.first,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.5.sp,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            text = row.second,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                // The unlock entry needs both a non-member and a supplied callback; members never
                // see it, and a non-member without a callback sees only the rows.
                if (!isLifetime && onUnlockLifetime != null) {
                    // The whole outlined surface is the tap target, not just the text.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onUnlockLifetime),
                        shape = RoundedCornerShape(14.dp),
                        color = Color.Transparent,
                        border = BorderStroke(1.dp, GoldMid.copy(alpha = 0.6f)),
                    ) {
                        Text(
                            text = "解锁终身典藏会员",
                            color = GoldMid,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * First-delivery blocking Dialog:
 * - Trigger:
 *     * Lifetime information is available (membership type lifetime, active, membership code present)
 *     * User settings.lifetimeCodeDelivered is not true
 *     * The local delivered flag for this user is not written
 * - "Stamp Collection into Vault" closes the Dialog and writes the local delivered flag.
 */
@Composable
fun LifetimeFirstDeliveryEffect() {
    // Takes no parameters. It reads the token and user through TokenManager and keeps its own
    // state, so placing it anywhere in the tree is enough to trigger the check.
    val context = LocalContext.current
    // Kept with remember so one TokenManager is built per composition instead of one per
    // recomposition.
    val tokens = remember { TokenManager(context) }
    val scope = rememberCoroutineScope()
    // A non-null deliveryCode is the only signal that shows the dialog. The user id and nickname
    // are captured alongside it, so the confirm click acts on the user that was fetched.
    var deliveryCode by remember { mutableStateOf<String?>(null) }
    var deliveryUserId by remember { mutableIntStateOf(0) }
    var deliveryNickname by remember { mutableStateOf("") }
    // Set on the first confirm tap; it disables further taps and switches the button label through
    // actionLabel.
    var saving by remember { mutableStateOf(false) }

    // Keyed on Unit, so the checks and requests run once when the effect enters composition and
    // are not repeated on recomposition.
    LaunchedEffect(Unit) {
        val token = tokens.token
        val user = tokens.user
        // With no stored token or user there is nothing to query, and the dialog stays hidden.
        if (token.isNullOrBlank() || user == null) return@LaunchedEffect
        val userId = user.id
        // The local flag is checked before any request, so a user who already confirmed costs no
        // network round trip.
        if (MobileLifetimeBadgeRules.isLocalDelivered(context, userId)) return@LaunchedEffect
        try {
            val remote = MobileNoticeRequests.library(token)
            // Lifetime membership info from the subscription endpoint
            val subRes = remote.get("subscription/info")
            // A failed response or a null body ends the effect quietly. The body is then read
            // again with !! on the next line, relying on this check.
            if (!subRes.isSuccessful || subRes.body() == null) return@LaunchedEffect
            val (mt, active, lifetimeCode) = MobileLifetimeBadgeRules.parseLifetimeInfo(subRes.body()!!)
            // All three must hold: type exactly "lifetime", active, and a non-blank code. Any
            // other combination hides the dialog without writing a flag.
            if (mt != "lifetime" || !active || lifetimeCode.isNullOrBlank()) return@LaunchedEffect
            // Account settings tell whether the code has already been marked as delivered
            val authBody = remote.get("auth/me").body()
            var settingsDelivered = false
            if (authBody != null) {
                // A parse failure becomes null through runCatching. So a bad account payload
                // counts as "not delivered" and can still show the dialog, rather than ending the
                // effect.
                val account = runCatching { MobileLibraryAccount.parse(authBody) }.getOrNull()
                // Only a result of exactly true counts; a null account, missing settings, a
                // missing key or a non-true value all give false.
                settingsDelivered = libBool(account?.settings?.get("lifetimeCodeDelivered")) == true
            }
            // The local flag is read again here, at decision time, so the rule sees the current
            // value.
            val showModal = MobileLifetimeBadgeRules.shouldShowFirstDeliveryModal(
                planType = mt,
                isActive = active,
                lifetimeMemberCode = lifetimeCode,
                serverDelivered = settingsDelivered,
                localDelivered = MobileLifetimeBadgeRules.isLocalDelivered(context, userId),
            )
            // deliveryCode is assigned last; it is the field that makes the composable below
            // render the dialog. It is only ever set from a code that passed the non-blank check.
            if (showModal) {
                deliveryUserId = userId
                deliveryNickname = user.displayName
                // Example: the server reports the code as delivered but this device has no local
                // flag. showModal is false and settingsDelivered is true, so only the local flag
                // is written. The next launch then returns early at the local-flag check.
                deliveryCode = lifetimeCode
            } else if (settingsDelivered) {
                // Local-only mark is still needed to avoid popping up again later
                MobileLifetimeBadgeRules.markLocalDelivered(context, userId)
            }
        } catch (e: CancellationException) {
            // Rethrown so that leaving composition still cancels the coroutine. Without this, the
            // generic catch below would swallow the cancellation.
            throw e
        } catch (e: Exception) {
            // Failures leave the Dialog hidden
        }
    }

    // Returns from the composable, emitting nothing, while no code is pending. The state write
    // above triggers the recomposition that reaches the Dialog.
    val code = deliveryCode ?: return
    // An empty dismiss handler ignores back presses and outside taps, so the gold button is the
    // only way out.
    Dialog(
        onDismissRequest = {
            // Only the confirm button closes the Dialog; back press and outside taps are ignored
        },
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.2.dp, GoldMid.copy(alpha = 0.65f)),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Black square badge centered above the texts, using the fixed dark-and-gold look.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .align(Alignment.CenterHorizontally)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.Black),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "PASS",
                        color = GoldMid,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 2.sp,
                    )
                }
                // Fixed congratulation headline and body text; neither depends on the user.
                Text(
                    text = "恭喜您，成为 Timarkin 个人用户中的零号传说！",
                    color = GoldLight,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(
                    text = "您的终身跨端凭证已正式颁发。平台将同步解锁全场景原生赋能权益，并在所有终端账号间永久同频，公开火热进行中。",
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.5.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Shows the captured code. Because it passed the non-blank check before being
                // stored, the dash fallback is not reached on this path.
                Text(
                    text = code.ifBlank { "—" },
                    color = GoldMid,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 3.sp,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                )
                // Greeting built from the nickname captured when the dialog was armed, not re-read
                // from TokenManager.
                Text(
                    text = MobileLifetimeBadgeRules.greeting(deliveryNickname),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 11.5.sp,
                )
                // Styled like the capsule: clip before background keeps the gold gradient and the
                // ripple inside the rounded outline, and the Surface itself stays transparent.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(GoldLight, GoldMid)
                            )
                        )
                        .clickable(enabled = !saving) {
                            // Set first so any further taps are refused while this one completes.
                            saving = true
                            // Local write (instant, non-blocking UI)
                            MobileLifetimeBadgeRules.markLocalDelivered(context, deliveryUserId)
                            // Clearing the code makes the early return above skip the Dialog on
                            // the next recomposition, which closes it. The flag is written before
                            // this line, so a later launch sees it at the local-flag check.
                            deliveryCode = null
                        },
                    shape = RoundedCornerShape(14.dp),
                    color = Color.Transparent,
                    border = BorderStroke(1.dp, GoldMid.copy(alpha = 0.6f)),
                ) {
                    // The label comes from actionLabel, so its text follows the saving state.
                    Text(
                        text = MobileLifetimeBadgeRules.actionLabel(saving),
                        color = ObsidianStart,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    )
                }
            }
        }
    }
}
