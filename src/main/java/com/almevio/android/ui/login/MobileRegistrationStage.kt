/*
 * Registration progress; error requires SENT to check and VERIFIED to complete.
 */
package com.almevio.android.ui.login

enum class MobileRegistrationStage { INITIAL, SENT, VERIFIED }
