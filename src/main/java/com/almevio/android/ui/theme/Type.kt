/*
 * The text styles AlmeVioTheme hands to MaterialTheme: Material 3's defaults.
 */
package com.almevio.android.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
