/*
 * Image layout modes and their stored strings; any raw value except the stack string, null
 * included, parses as GRID.
 */
package com.almevio.android.ui.workspace

enum class MobileImprintImageLayoutMode(val rawValue: String) {
    GRID("grid"), STACK("stack");

    companion object {
        fun fromRaw(raw: String?): MobileImprintImageLayoutMode =
            if (raw == STACK.rawValue) STACK else GRID
    }
}
