/*
 * Draws the settings screen from plain inputs: a display name, a membership label and a version
 * string, plus two callbacks. It holds no state and performs no actions itself. Every tappable row
 * reports a fixed string key through onAction, so the caller decides what each key does, and the
 * back control goes through onBack. The layout is a Scaffold whose top bar and container are
 * transparent, wrapping a LazyColumn with a header item followed by four grouped sections.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.workspace.mobileCanvasBackground

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental; without it the call
 * fails to compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileNativeSettingsContent(
    name: String,
    membership: String,
    version: String,
    onBack: () -> Unit,
    onAction: (String) -> Unit,
) {
    // The container colour is transparent so the background drawn by mobileCanvasBackground shows
    // behind both the bar and the list. contentColor gives child text a default colour that works
    // against that background.
    Scaffold(
        modifier = Modifier.mobileCanvasBackground(),
        containerColor = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
        topBar = {
            TopAppBar(
                title = { Text("\u8bbe\u7f6e", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back control is a single text glyph, not an icon resource. Its size
                        // comes from headlineSmall, so it scales with the theme's typography, and
                        // tapping it only calls onBack.
                        Text(
                            text = "\u2039",
                            fontSize = MaterialTheme.typography.headlineSmall.fontSize,
                            fontWeight = FontWeight.ExtraBold,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // The header is the first lazy item, so with the four sections the list has five
            // items. The 24.dp spacing is placed between items, meaning between whole sections,
            // not between rows.
            item { SettingsHeader() }

            // Each section is one lazy item, so all of its rows compose and scroll together as a
            // single unit.
            item {
                SettingsSection(title = "\u8D26\u6237") {
                    // The name parameter is shown unchanged as the row's value, and a tap sends
                    // the key "profile".
                    SettingsItem(
                        icon = "",
                        title = "\u4E2A\u4EBA\u8D44\u6599",
                        value = name,
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("profile") },
                    )
                    SettingsItem(
                        icon = "",
                        title = "\u4F1A\u5458\u4E0E\u8BA2\u9605",
                        value = membership,
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("member") },
                    )
                    // This row shows a subtitle instead of a value. Its key is "accounts", which
                    // differs from the "member" key on the row above, so the caller must handle
                    // each key separately.
                    SettingsItem(
                        icon = "",
                        title = "\u5207\u6362\u8D26\u53F7",
                        subtitle = "\u4FDD\u7559\u5DF2\u4FDD\u5B58\u7684\u8D26\u53F7",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("accounts") },
                    )
                }
            }

            item {
                // Every row in this section only navigates. A tap sends one of "notifications",
                // "calendar" or "tags", and nothing is toggled here.
                SettingsSection(title = "\u7CFB\u7EDF\u80FD\u529B") {
                    SettingsItem(
                        icon = "",
                        title = "\u901A\u77E5\u63D0\u9192",
                        subtitle = "\u8BB0\u5F55\u3001\u5F85\u529E\u548C\u590D\u76D8\u7684\u6BCF\u65E5\u63D0\u9192",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("notifications") },
                    )
                    SettingsItem(
                        icon = "",
                        title = "\u7CFB\u7EDF\u65E5\u5386\u53CC\u5411\u540C\u6B65",
                        subtitle = "\u5BFC\u5165\u65E5\u5386\uFF0C\u4EE5\u53CA\u8BB0\u5F55\u65B0\u589E\u3001\u4FEE\u6539\u3001\u5220\u9664\u7684\u955C\u50CF\u540C\u6B65",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("calendar") },
                    )
                    SettingsItem(
                        icon = "",
                        title = "\u6807\u7B7E\u7BA1\u7406",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("tags") },
                    )
                }
            }

            item {
                SettingsSection(title = "\u6570\u636E\u4E0E\u5173\u4E8E") {
                    // This is the only row with neither onClick nor showArrow, so it just displays
                    // the version string and never reaches onAction.
                    SettingsItem(
                        icon = "",
                        title = "\u7248\u672C",
                        value = version,
                        iconTint = MaterialTheme.colorScheme.primary,
                    )
                    // The help, privacy and about rows carry no value or subtitle. Each one sends
                    // its own key: "help", "privacy" or "about".
                    SettingsItem(
                        icon = "",
                        title = "\u5E2E\u52A9\u4E0E\u6559\u7A0B",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("help") },
                    )
                    SettingsItem(
                        icon = "",
                        title = "\u9690\u79C1\u653F\u7B56",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("privacy") },
                    )
                    SettingsItem(
                        icon = "",
                        title = "\u5173\u4E8E Timarkin",
                        iconTint = MaterialTheme.colorScheme.primary,
                        showArrow = true,
                        onClick = { onAction("about") },
                    )
                }
            }

            item {
                // The rows in this section use the theme's error colour for both the icon and the
                // value, and they leave out showArrow, which sets them apart from the navigation
                // rows.
                SettingsSection(title = "\u8D26\u6237\u64CD\u4F5C") {
                    // A tap sends "logout" straight to onAction, with no confirmation step in this
                    // function.
                    SettingsItem(
                        icon = "",
                        title = "\u9000\u51FA\u767B\u5F55",
                        valueColor = MaterialTheme.colorScheme.error,
                        iconTint = MaterialTheme.colorScheme.error,
                        onClick = { onAction("logout") },
                    )
                    // The "delete" key is passed on as soon as the row is tapped, so any
                    // confirmation before removing the account must happen in the caller's
                    // handler.
                    SettingsItem(
                        icon = "",
                        title = "\u6CE8\u9500\u8D26\u6237",
                        subtitle = "\u6C38\u4E45\u5220\u9664\u8D26\u6237\u548C\u6240\u6709\u6570\u636E",
                        valueColor = MaterialTheme.colorScheme.error,
                        iconTint = MaterialTheme.colorScheme.error,
                        onClick = { onAction("delete") },
                    )
                }
            }
        }
    }
}
