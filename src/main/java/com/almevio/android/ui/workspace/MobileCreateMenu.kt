/*
 * Shows a round add button that opens a full-screen dialog with an arc of four create actions,
 * each passed to the caller's onAction as a string key. A single remembered open flag decides
 * whether the dialog exists. Opening the dialog starts a spring from 0 to 1. That progress value
 * grows the action items and turns the plus icon on a second copy of the button drawn inside the
 * dialog. Choosing an action, tapping the scrim, tapping that button or a dismiss request all
 * close the dialog.
 */
package com.almevio.android.ui.workspace

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun MobileCreateMenu(onAction: (String) -> Unit) {
    // Only this flag decides whether the Dialog is composed; every close path sets it to false.
    var open by remember { mutableStateOf(false) }
    // This button always shows the closed state with no rotation; while the dialog is up, the
    // rotating copy inside it covers the same corner.
    MobileCreateButton(open = false, onClick = { open = true })
    if (open) {
        Dialog(
            onDismissRequest = { open = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            // Kept inside the Dialog content, so it starts false on every open, and the animation
            // always runs from 0 instead of resuming.
            var shown by remember { mutableStateOf(false) }
            // Flips shown after the first composition, so the spring animates from 0 to 1 instead
            // of starting at the target.
            LaunchedEffect(Unit) { shown = true }
            // A damping ratio of 0.72 is below 1, so the spring can overshoot 1 slightly before it
            // settles, giving the items a small bounce.
            val progress by animateFloatAsState(
                targetValue = if (shown) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.72f, stiffness = 420f),
                label = "arc-menu"
            )
            val actions = listOf(
                ArcAction("voice", "写印记", Icons.Outlined.MenuBook, 14.dp, 240.dp),
                ArcAction("timer", "开始计时", Icons.Outlined.PlayArrow, 92.dp, 216.dp),
                ArcAction("record", "记一笔", Icons.Outlined.Edit, 158.dp, 152.dp),
                ArcAction("todo", "新待办", Icons.Outlined.CheckCircle, 180.dp, 76.dp)
            )
            // Tapping the scrim closes the menu, and indication = null removes the ripple; the
            // clickable item columns handle taps on the items themselves.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0C0E1E).copy(alpha = 0.44f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { open = false }
                    )
                    .navigationBarsPadding(),
                contentAlignment = Alignment.BottomEnd
            ) {
                // Scale runs from 0.65 at progress 0 to 1.0 at progress 1. onAction runs before
                // open is cleared, so the caller receives the key first.
                actions.forEach { action ->
                    Column(
                        modifier = Modifier
                            .padding(end = action.endPadding, bottom = action.bottomPadding)
                            .width(68.dp)
                            .scale(0.65f + progress * 0.35f)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = {
                                    onAction(action.key)
                                    open = false
                                }
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(5.dp)
                    ) {
                        Surface(
                            modifier = Modifier.size(48.dp),
                            shape = CircleShape,
                            color = Color.White,
                            contentColor = MaterialTheme.colorScheme.primary,
                            shadowElevation = 8.dp
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                // contentDescription is null because the Text label below names
                                // the action.
                                Icon(action.icon, contentDescription = null)
                            }
                        }
                        // The text shadow keeps the white label readable over the dimmed
                        // background.
                        Text(
                            action.title,
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            style = TextStyle(
                                shadow = Shadow(
                                    color = Color.Black.copy(alpha = 0.32f),
                                    offset = Offset(0f, 1.5f),
                                    blurRadius = 6f
                                )
                            )
                        )
                    }
                }
                // Added last, so it draws above the items; the 18dp and 82dp paddings set where it
                // sits in the corner.
                Box(modifier = Modifier.padding(end = 18.dp, bottom = 82.dp)) {
                    // At progress 1 the rotation is 45 degrees, turning the plus into a cross;
                    // tapping it closes the dialog.
                    MobileCreateButton(open = true, rotation = 45f * progress, onClick = { open = false })
                }
            }
        }
    }
}

/**
 * The open flag only changes the accessibility label, and rotation only turns the icon.
 */
@Composable
private fun MobileCreateButton(open: Boolean, rotation: Float = 0f, onClick: () -> Unit) {
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier.size(56.dp),
        shape = CircleShape,
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp)
    ) {
        // The icon rotates on its own, so the round button shape stays fixed.
        Icon(
            Icons.Outlined.Add,
            contentDescription = if (open) "关闭新建菜单" else "新建",
            modifier = Modifier
                .size(28.dp)
                .rotate(rotation)
        )
    }
}
