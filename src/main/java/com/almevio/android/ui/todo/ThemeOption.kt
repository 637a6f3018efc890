/*
 * Describes a theme choice by its key, display name and description text.
 */
package com.almevio.android.ui.todo

data class ThemeOption(val key: String, val name: String, val description: String)
