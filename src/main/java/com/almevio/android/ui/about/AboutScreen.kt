/*
 * The native about page (route native_about, and the guest links' "native" view): the app's name,
 * its installed version and where to get help.
 */
package com.almevio.android.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The screen reads the installed version once and shows it with fixed name, tagline and help text.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps the package lookup to one per composition. A lookup failure or a null
    // versionName both give "".
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "" }.getOrDefault("")
    }
    // The back arrow in the top bar only calls onBack; the screen holds no other state.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("关于") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("AlmeVio", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // When the lookup gives a blank version, the fixed text "3.0.16" is shown instead.
            Text("版本 ${version.ifBlank { "3.0.16" }}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("记录时间，看见生活。", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("如有问题或建议，欢迎发送邮件至 support@mail.example", style = MaterialTheme.typography.bodySmall)
        }
    }
}
