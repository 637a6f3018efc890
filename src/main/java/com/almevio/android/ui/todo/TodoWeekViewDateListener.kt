/*
 * Private date listener that ignores the Date it receives and does nothing.
 */
package com.almevio.android.ui.todo

import java.util.Date

private val TodoWeekViewDateListener = { _: Date -> }
