/*
 * Holds one loaded portal state: account, membership, the current order page and whether more
 * orders exist.
 */
package com.almevio.android.ui.workspace

data class MobilePortalSnapshot(
  val account: MobileAccountInfo? = null,
  val member: MobileMemberInfo? = null,
  val orders: List<MobilePortalOrder> = emptyList(),
  val page: Int = 0,
  val more: Boolean = true
)
