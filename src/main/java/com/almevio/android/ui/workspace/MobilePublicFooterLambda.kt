/*
 * Draws the closing item of a lazy list as a centered column. It shows two caption lines and then
 * a row with two tappable links separated by a dot. The UriHandler is captured once, when the
 * object is built, and both link taps send a fixed address to it. Nothing here keeps state between
 * compositions, so invoke can run again safely whenever the list recomposes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobilePublicFooterLambda(
    private val uri: UriHandler,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        `$this$item`: LazyItemScope
    ) {
        // The top padding separates the footer from the item above it, and spacedBy puts the same
        // 4dp gap between the caption lines and the link row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .
            padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
        ) {
            Text(
                text = "Timarkin · 待办与时间记录",
                color = PubBody,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = "网页、App、小程序同一个账号，数据实时同步",
                color = PubMuted,
                fontSize = 11.sp
            )
            // The extra top padding and the wider 12dp spacing set the link row apart from the
            // captions, and the links share the same centre line as the dot between them.
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                Text(
                    text = "完整服务协议",
                    color = PubPrimary,
                    fontSize = 11.sp,
                    modifier = Modifier.clickable {
                        // Opening the link is left to the platform URI handler, so the result
                        // depends on what the device can open. This item only starts the request
                        // and never learns whether it worked.
                        uri.openUri("https://pages.example/almevio-terms/")
                    }
                )
                Text(text = "·", color = PubMuted, fontSize = 11.sp)
                Text(
                    text = "完整隐私政策",
                    color = PubPrimary,
                    fontSize = 11.sp,
                    modifier = Modifier.clickable {
                        // The handler is kept in a private value set at construction, so both
                        // links always use the same handler for as long as this object lives.
                        uri.openUri("https://pages.example/almevio-privacy/")
                    }
                )
            }
        }
    }
}
