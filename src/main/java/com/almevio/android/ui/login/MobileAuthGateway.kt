/*
 * Backend contract for one suspend request per engine action.
 */
package com.almevio.android.ui.login

interface MobileAuthGateway {
    suspend fun request(
        action: MobileAuthAction,
        draft: MobileAuthDraft,
        challengeID: String,
    ): MobileAuthReply
}
