/*
 * Pairs a draft with the version that write generates and clear compares.
 */
package com.almevio.android.ui.workspace

data class MobileComposerReceipt(
    val version: String,
    val value: MobileComposerDraft
)
