/*
 * Pushes the route public/ plus the chosen page's name, so moving between public pages always
 * lands on that name-keyed route.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.workspace.MobilePublicPage

// ==================== 公开页相关 ====================
internal class PublicSectionNavigate(
    private val navController: NavHostController
) : (MobilePublicPage) -> Unit {

    override fun invoke(it: MobilePublicPage) {
        navController.navigate("public/${it.name}")
    }

}
