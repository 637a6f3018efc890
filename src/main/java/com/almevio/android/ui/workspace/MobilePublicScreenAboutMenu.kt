/*
 * Builds the about card's menu as a full-width column of rows separated by dividers. Five rows
 * wrap onPage in small callable action classes, each fixing one target page, while the sixth calls
 * onNative directly. Only the first row passes the version string on to AboutMenuRow.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Menu of the about card. Each row opens a public page through [onPage];
 * the last row opens the native version info through [onNative].
 */
@Composable
internal fun AboutMenu(
    version: String,
    onPage: (MobilePublicPage) -> Unit,
    onNative: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Each action is remembered with onPage as its key, so a row gets the same click object on
        // every recomposition and a new one is built only when onPage changes.
        AboutMenuRow(Icons.Outlined.AutoAwesome, PubPrimary, "版本记录", version, remember(onPage) { MobilePublicScreenChangelogAction(onPage) })
        AboutRowDivider()
        AboutMenuRow(Icons.Outlined.MenuBook, Color(0xFFC98A10), "使用指南", onClick = remember(onPage) { HelpAction(onPage) })
        AboutRowDivider()
        AboutMenuRow(Icons.Outlined.Description, Color(0xFF3E7BEA), "服务说明", onClick = remember(onPage) { AgreementAction(onPage) })
        AboutRowDivider()
        AboutMenuRow(Icons.Outlined.Shield, Color(0xFF16A3A3), "数据处理与第三方说明", onClick = remember(onPage) { DataAction(onPage) })
        AboutRowDivider()
        AboutMenuRow(Icons.Outlined.SupportAgent, Color(0xFFD0567E), "帮助与售后", onClick = remember(onPage) { MobilePublicScreenSupportAction(onPage) })
        AboutRowDivider()
        // onNative is passed straight through without remember, so whether this click object stays
        // the same across recompositions depends on the caller.
        AboutMenuRow(Icons.Outlined.PhoneAndroid, Color(0xFF64748B), "更多版本信息", onClick = onNative)
    }
}
