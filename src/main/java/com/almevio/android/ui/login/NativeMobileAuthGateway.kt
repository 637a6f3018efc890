/*
 * Answers each mobile auth action by calling one AuthRepository method and mapping success to a
 * reply. Repository failures are rethrown through getOrThrow, so callers get an exception instead
 * of a reply. The three actions that sign in also update the stored last-login email.
 */
package com.almevio.android.ui.login

import android.content.Context
import com.almevio.android.data.repository.AuthRepository

class NativeMobileAuthGateway(private val context: Context) : MobileAuthGateway {
    /**
     * Built on first use, so constructing the gateway never creates the repository.
     */
    private val repo by lazy { AuthRepository(context) }

    override suspend fun request(
        action: MobileAuthAction,
        draft: MobileAuthDraft,
        challengeID: String,
    ): MobileAuthReply = when (action) {
        MobileAuthAction.CAPTCHA -> {
            val captcha = repo.getCaptcha().getOrThrow()
            MobileAuthReply.Challenge(MobileAuthChallenge(captcha.id, captcha.questionText))
        }
        MobileAuthAction.SEND_CODE -> { repo.sendLoginCode(draft.email).getOrThrow(); MobileAuthReply.Sent }
        MobileAuthAction.SEND_REGISTRATION -> { repo.preRegister(draft.email).getOrThrow(); MobileAuthReply.Sent }
        // Whatever flag the repository reports, true or false, is wrapped in Verified.
        MobileAuthAction.CHECK_REGISTRATION -> {
            val verified = repo.checkEmailVerification(draft.email).getOrThrow()
            MobileAuthReply.Verified(verified)
        }
        MobileAuthAction.CODE_LOGIN -> {
            repo.loginWithCode(draft.email, draft.code).getOrThrow()
            // Runs only after a successful login, because getOrThrow throws first on failure.
            saveLastLoginEmail(draft)
            MobileAuthReply.Authenticated
        }
        MobileAuthAction.PASSWORD_LOGIN -> {
            // challengeID and the draft's answer pass straight through to the repository.
            repo.login(draft.email, draft.password, challengeID, draft.answer).getOrThrow()
            saveLastLoginEmail(draft)
            MobileAuthReply.Authenticated
        }
        MobileAuthAction.COMPLETE_REGISTRATION -> {
            repo.completeRegistration(draft.email, draft.nickname, draft.password, challengeID, draft.answer)
                .getOrThrow()
            saveLastLoginEmail(draft)
            MobileAuthReply.Authenticated
        }
        MobileAuthAction.RESET_PASSWORD -> { repo.sendPasswordResetEmail(draft.email).getOrThrow(); MobileAuthReply.Done }
    }

    // Remembers the email only when the user asked for it; otherwise clears it.
    private fun saveLastLoginEmail(draft: MobileAuthDraft) {
        // Writes an empty string instead of removing the key, so a later read finds an empty
        // value; apply saves in the background.
        context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_login_email", if (draft.rememberEmail) draft.email else "")
            .apply()
    }
}
