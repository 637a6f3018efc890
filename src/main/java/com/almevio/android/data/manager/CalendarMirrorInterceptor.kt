/*
 * Requests proceed unchanged; afterwards, successful record writes have their peeked body passed
 * to the mirror with the session captured before the call.
 */
package com.almevio.android.data.manager

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/** Observes successful record mutations of the current session and hands them to the calendar mirror. */
class CalendarMirrorInterceptor(context: Context) : Interceptor {
    private val mirror = CalendarReverseSync.get(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Kept only when the request carries this session's exact token.
        val authorized = mirror.session()?.takeIf { request.header("Authorization") == "Bearer ${it.token}" }
        val response = chain.proceed(request)
        // /api/records/12 becomes /records/12 and matches; /records/0 does not.
        val path = request.url.encodedPath.removePrefix("/api")
        val affected = path == "/records" || path == "/records/batch" ||
            Regex("""/records/[1-9][0-9]*""").matches(path) || Regex("""/quick-buttons/[1-9][0-9]*/record""").matches(path)
        if (affected && authorized != null && request.method in listOf("POST", "PUT", "DELETE") && response.isSuccessful) {
            // peekBody leaves the response unconsumed; runCatching keeps mirror errors from
            // failing the request.
            runCatching { mirror.accepted(request.url.encodedPath, request.method, response.code, response.peekBody(8_388_608L).string(), authorized) }
        }
        return response
    }
}
