/*
 * Holds one grid's images with its id and column count.
 */
package com.almevio.android.ui.workspace

data class MobileImprintGridGroup(
  val gridId: String,
  val cols: Int,
  val items: List<MobileImprintGridImageItem>
)
