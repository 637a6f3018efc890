/*
 * Builds a token supplier that creates a new TokenManager and reads its token on every call.
 */
package com.almevio.android.ui.todo

import android.content.Context
import com.almevio.android.utils.TokenManager

internal fun endFocusTokenProvider(context: Context): () -> String? = { TokenManager(context).getToken() }
