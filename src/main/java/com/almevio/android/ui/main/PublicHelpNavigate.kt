/*
 * Navigates to another public page by pushing the route public/ followed by the page's name, so
 * HELP becomes public/HELP.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobilePublicPage

// ==================== 帮助相关 ====================
internal class PublicHelpNavigate(
    private val navController: NavHostController
) : (MobilePublicPage) -> Unit {

    override fun invoke(it: MobilePublicPage) {
        navController.navigate("public/${it.name}")
    }

}
