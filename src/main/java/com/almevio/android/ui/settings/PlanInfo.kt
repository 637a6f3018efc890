/*
 * Holds one plan's id and display strings; badge defaults to null.
 */
package com.almevio.android.ui.settings

private data class PlanInfo(val id: String, val icon: String, val name: String, val priceUnit: String, val note: String, val badge: String? = null)
