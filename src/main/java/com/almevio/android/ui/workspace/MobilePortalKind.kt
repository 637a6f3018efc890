/*
 * Selects which snapshot MobilePortalEngine.load fetches and fills.
 */
package com.almevio.android.ui.workspace

enum class MobilePortalKind {
    ACCOUNT,
    MEMBER,
    ORDERS,
}
