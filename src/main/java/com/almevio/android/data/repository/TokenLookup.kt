/*
 * Wraps a TokenManager as a no-argument function returning its current token.
 */
package com.almevio.android.data.repository

import com.almevio.android.utils.TokenManager

internal class TokenLookup(private val tokens: TokenManager) : () -> String? {
    override fun invoke(): String? = tokens.getToken()
}
