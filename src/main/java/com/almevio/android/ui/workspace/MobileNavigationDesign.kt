/*
 * Builds the mobile workspace chrome in Jetpack Compose: a full-screen canvas painted with three
 * radial glows taken from the selected theme, a floating bottom tab bar, and two list screens.
 * Both screens use a transparent Scaffold and a transparent app bar so the canvas behind them
 * stays visible. Navigation flows outward through callbacks: the tab bar compares each item's
 * route with `currentRoute` and passes a tapped item's route to `onSelect`. List bodies come from
 * builder functions that return the LazyColumn content block.
 */
package com.almevio.android.ui.workspace

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.home.components.SummaryStats
import com.almevio.android.ui.navigation.BottomNavItem
import com.almevio.android.ui.theme.MobileThemes
import java.util.Date

@Composable
fun Modifier.mobileCanvasBackground(): Modifier {
    // Luminance below 0.2 counts as dark, so a black background (0) is dark and a white one (1) is
    // light. This flag also picks the glow alphas below.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.2f
    // A dark background while following the system theme uses the night palette.
    val theme = MobileThemes.selected(
        if (MobileThemes.effectiveKey == "system" && isDark) "liquid-night" else MobileThemes.effectiveKey
    )
    // drawWithCache builds the brushes once per size and reuses them on every draw until the size
    // or the state it reads changes.
    return this.drawWithCache {
        // Glow entries 0 to 2 are read, so the theme must supply at least three. On a 400px-wide
        // canvas this glow is centred at (16, 0) with a 380px radius.
        val primary = Brush.radialGradient(
            colors = listOf(theme.glow[0].copy(alpha = if (isDark) 0.44f else 0.72f), Color.Transparent),
            center = androidx.compose.ui.geometry.Offset(size.width * 0.04f, 0f),
            radius = size.width * 0.95f
        )
        // Anchored on the right edge, 16% of the height down, with a radius of 80% of the width.
        val secondary = Brush.radialGradient(
            colors = listOf(theme.glow[1].copy(alpha = if (isDark) 0.55f else 0.66f), Color.Transparent),
            center = androidx.compose.ui.geometry.Offset(size.width, size.height * 0.16f),
            radius = size.width * 0.80f
        )
        // Centred on the bottom edge at 80% of the width; its radius of 120% of the width reaches
        // past the canvas edges.
        val tertiary = Brush.radialGradient(
            colors = listOf(theme.glow[2].copy(alpha = if (isDark) 0.45f else 0.60f), Color.Transparent),
            center = androidx.compose.ui.geometry.Offset(size.width * 0.80f, size.height),
            radius = size.width * 1.20f
        )
        // onDrawBehind paints beneath any content, so children of the modified element draw on top
        // of the glows.
        onDrawBehind(MobileCanvasBackgroundDraw(theme, primary, secondary, tertiary))
    }
}

/**
 * The caller's modifier is applied before fillMaxSize and the background, and children start at
 * the top-left.
 */
@Composable
fun MobileCanvas(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    Box(modifier.fillMaxSize().mobileCanvasBackground(), contentAlignment = Alignment.TopStart) { content() }
}

/**
 * An item is selected only when `currentRoute` equals its route, so a null route selects nothing
 * and duplicate routes would all look selected.
 */
@Composable
fun MobileBottomNavigation(items: List<BottomNavItem>, currentRoute: String?, onSelect: (String) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // navigationBarsPadding comes first so the bar sits above the system navigation bar. It is
    // then inset and capped at 680dp wide on large screens.
    Surface(
        modifier = Modifier.navigationBarsPadding().padding(horizontal = 14.dp, vertical = 6.dp)
            .widthIn(max = 680.dp),
        shape = RoundedCornerShape(36.dp),
        color = scheme.surface.copy(alpha = 0.96f),
        shadowElevation = 6.dp,
        border = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.45f))
    ) {
        Row(Modifier.fillMaxWidth().padding(5.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Items are not keyed, so the remembered state and animations below belong to a
            // position in the list rather than to an item.
            items.forEach { item ->
                val selected = currentRoute == item.screen.route
                // Read here, outside the provider below, so the label's override starts from the
                // real density.
                val density = LocalDensity.current
                // The pill background fades in 200ms between 10% primary and transparent.
                val animatedPillBg by androidx.compose.animation.animateColorAsState(
                    targetValue = if (selected) scheme.primary.copy(alpha = 0.10f) else Color.Transparent,
                    animationSpec = androidx.compose.animation.core.tween(200),
                    label = "tabPillBg"
                )
                // One tint drives both the icon and the label, so they change colour together.
                val tint = animateColorAsState(if (selected) scheme.primary else scheme.onSurfaceVariant, animationSpec = tween(180), label = "tabTint").value
                // Scale only changes drawing, not layout, so the 22dp icon looks about 24.2dp when
                // selected without shifting its neighbours.
                val animatedSelectScale by animateFloatAsState(
                    targetValue = if (selected) 1.10f else 1.00f,
                    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
                    label = "tabScale"
                )
                val interactionSource = remember { MutableInteractionSource() }
                // Keyed on `onSelect` and `item`, so the click lambda keeps its identity across
                // recompositions.
                val onSelectNavItem = remember(onSelect, item) { { onSelect(item.screen.route) } }
                // Clip comes before background so the pill is rounded, and selectable covers the
                // whole pill. With indication set to null there is no ripple, so the animated pill
                // is the only touch feedback. Role.Tab exposes each item as a tab to accessibility
                // services.
                Column(Modifier.weight(1f).clip(RoundedCornerShape(30.dp)).background(animatedPillBg).selectable(selected, interactionSource = interactionSource, indication = null, role = androidx.compose.ui.semantics.Role.Tab, onClick = onSelectNavItem).padding(horizontal = 0.dp, vertical = 8.dp).heightIn(min = 40.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // The content description is null because the label below carries the text.
                    Icon(item.icon, null, Modifier.size(22.dp).scale(animatedSelectScale), tint = tint)
                    // Only the label's font scale is capped: a user scale of 2.0 renders at 1.3,
                    // while 1.15 is left unchanged. Pixel density stays the same.
                    CompositionLocalProvider(LocalDensity provides Density(density.density, density.fontScale.coerceAtMost(1.3f))) {
                        MobileBottomNavigationLabel(item, selected, tint)
                    }
                }
            }
        }
    }
}

/**
 * `onNative` defaults to a no-op, so callers may omit it.
 */
@Composable
fun MobileToolsScreen(onBack: () -> Unit, onCalendar: () -> Unit, onInbox: () -> Unit, onImprint: () -> Unit, onQuick: () -> Unit, onTags: () -> Unit, onSettings: () -> Unit, onHistory: () -> Unit, onNative: () -> Unit = {}) {
    Scaffold(topBar = { TopAppBar(title = { toolsTitle() }, navigationIcon = { toolsBackIcon(onBack) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)) }, containerColor = Color.Transparent) { padding ->
        val toolsListContentBlock = remember(onCalendar, onInbox, onImprint, onQuick, onTags, onSettings, onHistory, onNative) { toolsListContent(onCalendar, onInbox, onImprint, onQuick, onTags, onSettings, onHistory, onNative) }
        // The LazyColumn content block is remembered against all eight callbacks and rebuilt only
        // when one of them changes. Scaffold padding is applied first, then 20dp of content
        // padding with 24dp between entries.
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(24.dp), content = toolsListContentBlock)
    }
}

/**
 * A single tappable row made of an icon tile, a title and note, and a trailing chevron.
 */
@Composable
internal fun ToolRow(title: String, note: String, icon: ImageVector, action: () -> Unit) {
    // Surface's onClick makes the whole row the tap target.
    Surface(onClick = action, color = Color.Transparent) {
        // The 48dp minimum height keeps the row a comfortable touch size even with a short note.
        Row(Modifier.fillMaxWidth().padding(16.dp).heightIn(min = 48.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(Modifier.size(40.dp).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.10f), RoundedCornerShape(13.dp)), contentAlignment = Alignment.Center) { Icon(icon, null, Modifier.size(21.dp), tint = MaterialTheme.colorScheme.primary) }
            // weight(1f) gives the text all the remaining width, which pins the chevron to the
            // end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text(title, fontWeight = FontWeight.SemiBold); Text(note, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Icon(Icons.Outlined.ChevronRight, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Unlike the tools screen, the list content here is rebuilt on every composition. The stats,
 * counts, selected date and both loading flags are passed straight to the content builder.
 */
@Composable
fun MobileActivityCalendarScreen(stats: SummaryStats?, counts: Map<String, Int>, selected: Date, loading: Boolean, recordsLoading: Boolean, onBack: () -> Unit, onDate: (Date) -> Unit) {
    Scaffold(topBar = { TopAppBar(title = { calendarTitle() }, navigationIcon = { calendarBackIcon(onBack) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)) }, containerColor = Color.Transparent) { p -> LazyColumn(Modifier.fillMaxSize().padding(p), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(24.dp), content = activityCalendarListContent(stats, loading, counts, selected, recordsLoading, onDate)) }
}
