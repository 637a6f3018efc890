/*
 * Looks up the FAQ at the given index in MobilePortalRules.memberFaqs and draws it in a
 * PortalCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

internal class MobileMemberFaqItem(
    private val colors: androidx.compose.material3.ColorScheme,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val faq = MobilePortalRules.memberFaqs[index]
        // Each item remembers its own open flag, starting at false, so every entry opens and
        // closes on its own and begins collapsed.
        val openState = remember { mutableStateOf(false) }
        PortalCard { with(MobileMemberFaqCard(openState, faq, colors)) { invoke() } }
    }
}
