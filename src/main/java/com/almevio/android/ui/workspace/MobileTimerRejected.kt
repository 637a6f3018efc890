/*
 * Plain Exception subclass that only carries a message.
 */
package com.almevio.android.ui.workspace

class MobileTimerRejected(message: String) : Exception(message)
