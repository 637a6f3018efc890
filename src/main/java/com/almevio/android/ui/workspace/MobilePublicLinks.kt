/*
 * Holds compile-time constants for the privacy page, terms page and contact email.
 */
package com.almevio.android.ui.workspace

object MobilePublicLinks {
    const val privacy = "https://docs.example/app-privacy/"
    const val terms = "https://docs.example/app-terms/"
    const val email = "contact@mail.example"
}
