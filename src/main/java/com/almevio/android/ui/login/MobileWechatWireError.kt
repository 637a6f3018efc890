/*
 * Carries a MobileWechatFailure as a thrown exception, using its message.
 */
package com.almevio.android.ui.login

class MobileWechatWireError(val failure: MobileWechatFailure) : Exception(failure.message)
