/*
 * Builds the app's Material 3 theme from a fixed light or dark base scheme, with most color roles
 * replaced by the palette chosen through MobileThemes. AlmeVioTheme loads the stored choice,
 * decides whether the result is dark, and derives the final scheme from the resolved palette's
 * primary and base colors. It then matches the status bar to the background and wraps the content
 * in MaterialTheme with fixed corner shapes and Typography.
 */
package com.almevio.android.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

/**
 * Base for light mode. AlmeVioTheme later overrides most of these roles with copy, so only
 * roles it leaves alone, such as tertiary, error and onSecondary, reach the screen unchanged.
 */
private val LightColorScheme = lightColorScheme(
    primary          = Primary,
    onPrimary        = TextWhite,
    primaryContainer = Color(0xFFE8E5F6),
    onPrimaryContainer = Color(0xFF423FA9),
    secondary        = PrimaryVariant,
    onSecondary      = TextWhite,
    tertiary         = Info,
    background       = Color(0xFFF1EFEC),
    onBackground     = Color(0xFF1A1917),
    surface          = Color(0xFFFFFFFF),
    onSurface        = Color(0xFF1A1917),
    onSurfaceVariant = Color(0xFF57534D),
    error            = Danger,
)

/**
 * Base for dark mode. Its outline is overridden later as well, so like the light scheme it mainly
 * supplies tertiary, error and onSecondary.
 */
private val DarkColorScheme = darkColorScheme(
    primary          = Color(0xFF9C9CFF),
    onPrimary        = TextWhite,
    primaryContainer = Color(0xFF30304B),
    onPrimaryContainer = Color(0xFFB9B9FF),
    secondary        = PrimaryVariant,
    onSecondary      = TextWhite,
    tertiary         = Info,
    background       = Color(0xFF18181E),
    onBackground     = Color(0xFFFFFFFF),
    surface          = Color(0xFF222228),
    onSurface        = Color(0xFFFFFFFF),
    onSurfaceVariant = Color(0xFF9E9E9E),
    error            = Danger,
    outline          = Color(0xFF3A3A3C),
)

@Composable
fun AlmeVioTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on the application context, so load runs on first composition and again only if that
    // context changes. The returned true is discarded. The load has to happen here, before
    // effectiveKey is read below.
    remember(context.applicationContext) {
        MobileThemes.load(context.applicationContext)
        true
    }
    val effectiveThemeKey = MobileThemes.effectiveKey
    val selectedPalette = MobileThemes.selected(effectiveThemeKey)
    val selectingSystem = effectiveThemeKey == "system"
    // A named palette carries its own dark flag. Only the "system" key defers to darkTheme, which
    // defaults to the device setting.
    val effectiveDarkTheme = if (selectingSystem) darkTheme else selectedPalette.dark
    val baseColorScheme = if (effectiveDarkTheme) DarkColorScheme else LightColorScheme
    // The "system" key follows the device setting and uses the night palette when dark.
    val resolvedPalette = MobileThemes.selected(
        when {
            // When "system" is chosen and the device is light, the "system" key itself is passed
            // to selected.
            selectingSystem && effectiveDarkTheme -> "liquid-night"
            else -> effectiveThemeKey
        },
    )
    val ink = Color(if (effectiveDarkTheme) 0xFFF1F0EE else 0xFF1A1917)
    val colorScheme = baseColorScheme.copy(
        primary = resolvedPalette.primary,
        onPrimary = if (!effectiveDarkTheme && resolvedPalette.primary.luminance() <= 0.18f) {
            Color.White
        } else {
            Color(0xFF121317)
        },
        primaryContainer = resolvedPalette.primary.copy(alpha = if (effectiveDarkTheme) 0.2f else 0.12f),
        onPrimaryContainer = resolvedPalette.primary,
        secondary = resolvedPalette.primary,
        secondaryContainer = resolvedPalette.primary.copy(alpha = 0.1f),
        onSecondaryContainer = ink,
        background = resolvedPalette.base,
        onBackground = ink,
        surface = if (effectiveDarkTheme) Color(0xFF222228).copy(alpha = 0.94f) else Color.White.copy(alpha = 0.86f),
        onSurface = ink,
        surfaceVariant = if (effectiveDarkTheme) Color(0xFF2C2C31) else Color.White.copy(alpha = 0.58f),
        onSurfaceVariant = Color(if (effectiveDarkTheme) 0xFFB7B3AC else 0xFF57534D),
        surfaceTint = Color.Transparent,
        outline = ink.copy(alpha = 0.18f),
        outlineVariant = ink.copy(alpha = 0.08f),
    )

    val view = LocalView.current
    // Edit mode covers layout previews, where no real window exists. SideEffect runs after every
    // successful composition, so the window follows theme changes.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = if (effectiveDarkTheme) {
                colorScheme.background.toArgb()
            } else {
                colorScheme.background.toArgb()
            }
            // In light mode the status bar icons are drawn dark so they stay visible on the light
            // background.
            WindowCompat.getInsetsController(window, view)
                .isAppearanceLightStatusBars = !effectiveDarkTheme
        }
    }

    // Corner radii grow from 8 dp to 28 dp across the five shape sizes.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(12.dp),
            medium = RoundedCornerShape(18.dp),
            large = RoundedCornerShape(22.dp),
            extraLarge = RoundedCornerShape(28.dp),
        ),
        typography = Typography,
        content = content,
    )
}
