package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Content of the login button; the label is the same for every tab.
private class LoginFormSectionButtonLabel(
    private val selectedTab: String
) {

    /**
     * Built once per instance, and selectedTab is fixed at construction, so another tab needs a
     * new LoginFormSectionButtonLabel.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = if (selectedTab == "emailCode") "登录" else "登录",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp
        )
    }
}
