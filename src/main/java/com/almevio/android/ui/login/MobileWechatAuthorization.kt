/*
 * Immutable pairing of a UUID id with a string state value.
 */
package com.almevio.android.ui.login

import java.util.UUID

data class MobileWechatAuthorization(val id: UUID, val state: String)
