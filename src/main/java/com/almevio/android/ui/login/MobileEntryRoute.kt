/*
 * Entry screens; MobileAuthRules.error accepts only LOGIN and REGISTER.
 */
package com.almevio.android.ui.login

enum class MobileEntryRoute { WELCOME, GUEST, LOGIN, REGISTER }
