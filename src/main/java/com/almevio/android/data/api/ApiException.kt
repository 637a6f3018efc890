/*
 * A failed API call carrying the server's error code (e.g. "2099xxx" for rate limits) and message.
 */
package com.almevio.android.data.api

class ApiException(val errorCode: String?, message: String?) : Exception(message)
