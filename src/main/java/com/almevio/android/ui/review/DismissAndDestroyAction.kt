/*
 * Dismiss handler that destroys the speech helper first and then calls the caller's onDismiss
 * callback.
 */
package com.almevio.android.ui.review

import com.almevio.android.utils.SpeechRecognitionHelper

internal class DismissAndDestroyAction(
    private val speechHelper: SpeechRecognitionHelper,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        speechHelper.destroy()
        onDismiss()
    }
}
