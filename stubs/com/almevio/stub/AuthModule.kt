/*
 * Stand-in backend, account endpoints (captcha, registration, login, profile, WeChat stand-in).
 */
package com.almevio.stub

object AuthModule : StubModule {
    override fun register(server: StubServer) {
    }
}
