package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A shared flag that collectors can observe for quick-entry requests.
 */
object MobileLegacyQuick { val requested = MutableStateFlow(false) }
