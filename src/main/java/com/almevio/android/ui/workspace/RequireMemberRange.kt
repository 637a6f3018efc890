/*
 * Reads the member range for a session, turning a null result into an exception.
 */
package com.almevio.android.ui.workspace

import android.content.Context

internal suspend fun requireMemberRange(application: Context, session: String): MemberRange =
    application.readMemberRange(session) ?: error("会员范围未能读取")
