/*
 * Groups an integer id with two Gson JSON objects as one immutable value.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/**
 * As a data class, two instances are equal when all three properties match.
 */
data class MobileTodoWrite(
    val id: Int,
    val fields: JsonObject,
    val before: JsonObject,
)
