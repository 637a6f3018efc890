/*
 * An empty semantics block that adds no properties to whatever it is applied to.
 */
package com.almevio.android.ui.me

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal val CategoryCardSemantics: SemanticsPropertyReceiver.() -> Unit = { }
