/*
 * Immutable snapshot of the entry flow, starting on WELCOME at INITIAL with nothing agreed or
 * sent. MobileAuthRules.error reads its route, stage, agreed flag, challenge and two email fields.
 */
package com.almevio.android.ui.login

data class MobileAuthState(
    val route: MobileEntryRoute = MobileEntryRoute.WELCOME,
    val stage: MobileRegistrationStage = MobileRegistrationStage.INITIAL,
    val agreed: Boolean = false,
    val busy: Boolean = false,
    val checking: Boolean = false,
    val foreground: Boolean = true,
    val authenticated: Boolean = false,
    val challenge: MobileAuthChallenge? = null,
    val sentEmail: String = "",
    val verifiedEmail: String = "",
    val error: String? = null,
    val notice: String? = null,
    val revision: Int = 0
)
