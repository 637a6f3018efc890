/*
 * Shows a grid of scene options that the user can choose and tag, with a progress bar and a bottom
 * bar for skipping, moving between steps and saving. MobileSceneScreen collects the view model's
 * state and forwards each user action to the model. MobileSceneContent only renders that state and
 * reports actions through callbacks, so it holds no state of its own.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun MobileSceneScreen(onBack: () -> Unit, model: MobileSceneViewModel = viewModel()) {
    val state by model.state.collectAsState()
    // Keyed on Unit, so it runs once when the screen enters composition. It only loads if the
    // state is not already loaded, so a retained view model keeps its data.
    LaunchedEffect(Unit) { if (!state.loaded) model.load() }
    // When this effect fires its callback, the model is reset first and only then is onBack
    // called.
    MobileSocialAccountEffect { model.reset(); onBack() }
    // Arguments map by position: skip calls save(true, onBack), and the trailing lambda is onSave,
    // which calls save(false, onBack).
    MobileSceneContent(state, onBack, { model.load() }, model::choose, model::toggleTag, model::next, model::previous, { model.save(true, onBack) }) { model.save(false, onBack) }
}

@Composable
fun MobileSceneContent(
    state: MobileSceneState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onChoose: (String) -> Unit,
    onTag: (String) -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onSkip: () -> Unit,
    onSave: () -> Unit
) {
    // The back button is hidden while loading, so the user cannot leave mid-load.
    Scaffold(modifier = Modifier.mobileCanvasBackground(), topBar = { TopAppBar(title = { Text("选择场景", fontWeight = FontWeight.SemiBold) }, navigationIcon = { if (!state.loading) TextButton({ onBack() }) { Text("返回", color = MaterialTheme.colorScheme.primary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)) }, bottomBar = { Surface(color = MaterialTheme.colorScheme.surface) { SurfaceContent(state, onSkip, onPrevious, onNext, onSave) } }, containerColor = Color.Transparent) { padding ->
        LazyVerticalGrid(GridCells.Adaptive(145.dp), Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), content = MobileSceneContentLambda(state, onRetry, onChoose, onTag))
    }
}
