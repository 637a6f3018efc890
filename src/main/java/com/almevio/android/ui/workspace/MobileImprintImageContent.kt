/*
 * Compose pieces for showing and picking the images attached to an imprint: a scrolling thumbnail
 * strip with remove buttons, a square-tile matrix, a full-screen swipeable gallery with pinch
 * zoom, a two-option layout toggle, a layout choice dialog, and a bottom sheet for picking one
 * day's timeline photos. Each image string is passed, together with origin, through
 * MobileImprintRules.imageURL before it reaches AsyncImage. The only state kept here is local UI
 * state: zoom, the chosen mode and the checked photos. Results go back to the caller through
 * callbacks as indexes, modes or items, and the dialog and the sheet both reuse the toggle.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/**
 * Callbacks receive the thumbnail's position in images, so the caller must look that index up in
 * the same list it passed in.
 */
@Composable
fun MobileImprintImageStrip(
    images: List<String>,
    busy: Boolean,
    origin: String,
    onPreview: (Int) -> Unit,
    onRemove: (Int) -> Unit,
) {
    // With horizontalScroll the row may grow wider than the screen, so any number of thumbnails
    // can be placed in a single line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        images.forEachIndexed { index, url ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                TextButton(onClick = { onPreview(index) }, contentPadding = PaddingValues(0.dp)) {
                    // The photo icon is drawn first and the image is layered over it in the same
                    // centered Box, so the icon stays visible wherever nothing has been painted on
                    // top.
                    Box(modifier = Modifier.size(72.dp, 64.dp), contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Outlined.Photo, contentDescription = null)
                        AsyncImage(
                            model = MobileImprintRules.imageURL(url, origin),
                            contentDescription = "预览图片 ${index + 1}",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // Only removal is disabled while busy. Preview taps still go through.
                IconButton(onClick = { onRemove(index) }, enabled = !busy) {
                    Icon(imageVector = Icons.Outlined.Close, contentDescription = "移除图片 ${index + 1}")
                }
            }
        }
    }
}

@Composable
fun MobileImprintGridMatrixView(
    images: List<String>,
    cols: Int,
    origin: String,
    modifier: Modifier = Modifier,
    onTap: (Int) -> Unit,
) {
    // Any cols value other than 2, including 0 or a negative number, gives three tiles per row.
    val perRow = if (cols == 2) 2 else 3
    // Chunks are remembered until images or perRow change. For example, 7 images at three per row
    // give rows of 3, 3 and 1.
    val rows = remember(images, perRow) { images.chunked(perRow) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEachIndexed { ri, rowImages ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowImages.forEachIndexed { ci, url ->
                    val idx = ri * perRow + ci
                    // If imageURL yields null, the raw string is loaded instead.
                    val u = MobileImprintRules.imageURL(url, origin) ?: url
                    // weight(1f) splits the row width evenly and aspectRatio(1f) makes each cell
                    // square. The clip is applied before background and clickable, so both the
                    // tint and the ripple follow the rounded corners.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
                            .clickable { onTap(idx) },
                        contentAlignment = Alignment.Center,
                    ) {
                        AsyncImage(
                            model = u,
                            contentDescription = "印记图片 ${idx + 1}",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // Pad the last row so its cells keep the same width as full rows.
                repeat(perRow - rowImages.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The toggle keeps no state of its own. It highlights the entry equal to mode, and any tap, even
 * on the selected entry, calls onChange with that entry's mode.
 */
@Composable
fun MobileImprintLayoutModeToggle(
    mode: MobileImprintImageLayoutMode,
    onChange: (MobileImprintImageLayoutMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(scheme.onSurface.copy(alpha = 0.06f))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pair links a mode to its fixed label. Both surfaces take weight 1f, so they split
        // the width evenly, and long labels are cut to one line with an ellipsis.
        listOf(
            MobileImprintImageLayoutMode.GRID to "⊞ 宫格拼图（最多2×3）",
            MobileImprintImageLayoutMode.STACK to "📄 逐张竖排",
        ).forEach { (item, label) ->
            val selected = mode == item
            Surface(
                onClick = { onChange(item) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(9.dp),
                color = if (selected) scheme.surface else Color.Transparent,
                shadowElevation = if (selected) 1.dp else 0.dp,
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        label,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        color = if (selected) scheme.primary else scheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

@Composable
fun MobileImprintLayoutChoiceDialog(
    count: Int,
    initialMode: MobileImprintImageLayoutMode,
    onDismiss: () -> Unit,
    onConfirm: (MobileImprintImageLayoutMode) -> Unit,
) {
    val context = LocalContext.current
    // mode is seeded once from initialMode. remember has no key here, so a new initialMode passed
    // while the dialog stays shown is ignored.
    var mode by remember { mutableStateOf(initialMode) }
    // count is capped at 6 before the columns are computed. Eight selected images are therefore
    // laid out as for six, matching the six-per-group split that the GRID note announces.
    val safeCount = count.coerceAtMost(6)
    val visible = MobileImprintGridRules.computeGridColumns(safeCount)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "选择图片排版（已选 $count 张）",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                MobileImprintLayoutModeToggle(mode, { mode = it })
                // In GRID mode with more than six images the note describes splitting into groups.
                // Up to six, it states the computed column count. STACK always shows the
                // full-width ordering note.
                val note = if (mode == MobileImprintImageLayoutMode.GRID) {
                    if (count > 6) "超过 6 张将自动按每组 6 张切分宫格，与网页版/小程序/iOS 完全互通。" else
                        "将以 ${visible} 列宫格矩阵插入，点击任意小图可全屏放大左右连看。"
                } else {
                    "将按选择顺序逐张全宽竖排插入正文。"
                }
                Text(
                    note,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(mode) }) {
                // Confirm reports the mode picked inside the dialog, which may differ from
                // initialMode.
                Text("确定")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        }
    )
}

/** 底部抽屉式当日时间线配图选择。 */
@Composable
fun MobileImprintTimelinePhotosSheet(
    day: String,
    photos: List<MobileImprintTimelinePhoto>,
    loading: Boolean,
    error: String?,
    origin: String,
    initialMode: MobileImprintImageLayoutMode,
    onDismiss: () -> Unit,
    onConfirm: (List<MobileImprintGridImageItem>, MobileImprintImageLayoutMode) -> Unit,
) {
    val context = LocalContext.current
    val scheme = MaterialTheme.colorScheme
    // The selection is keyed on day and photos, so it empties when either changes. mode has no key
    // and survives reloads.
    var selectedSrcs by remember(day, photos) { mutableStateOf<List<String>>(emptyList()) }
    var mode by remember { mutableStateOf(initialMode) }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = scheme.surface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "时间线图片",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = scheme.onSurface,
                    )
                    Text(
                        "$day 当日记录配图 · 免重复上传",
                        fontSize = 12.sp,
                        color = scheme.onSurfaceVariant,
                    )
                }

                if (photos.isNotEmpty()) {
                    // allOn compares counts only. Select-all replaces the selection with every src
                    // in photo order, and a second tap clears it.
                    val allOn = selectedSrcs.size == photos.size
                    TextButton(
                        onClick = {
                            selectedSrcs = if (allOn) emptyList() else photos.map { it.src }
                        },
                    ) {
                        Text(
                            if (allOn) "✓ 已全选 ${photos.size} 张" else "全选 ${photos.size} 张",
                            fontSize = 12.sp,
                        )
                    }
                }
            }

            when {
                // The branch order sets priority. While loading, the spinner hides any error. An
                // error hides the empty-state message, and the grid appears only when there are
                // photos and no error.
                loading -> Box(Modifier.fillMaxWidth().height(180.dp), Alignment.Center) {
                    CircularProgressIndicator(strokeWidth = 2.5.dp)
                }
                error != null -> Box(Modifier.fillMaxWidth().height(140.dp), Alignment.Center) {
                    Text(error, fontSize = 13.sp, color = scheme.error)
                }
                photos.isEmpty() -> Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 36.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        Icons.Outlined.PhotoLibrary,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = scheme.onSurfaceVariant.copy(alpha = 0.45f),
                    )
                    Text(
                        "这一天的时间线还没有配图",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = scheme.onSurfaceVariant,
                    )
                    Text(
                        "记录时间时随手拍的照片会自动出现在这里",
                        fontSize = 12.sp,
                        color = scheme.onSurfaceVariant.copy(alpha = 0.75f),
                    )
                }
                else -> {
                    // heightIn(max = 320.dp) bounds the lazy grid inside the sheet's Column, which
                    // the grid needs in order to measure. Past that height it scrolls internally.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by src, so each card keeps its identity across
                        // recompositions, and selection is tracked by src rather than by position.
                        items(photos, key = { it.src }) { p ->
                            val checked = selectedSrcs.contains(p.src)
                            val u = MobileImprintRules.imageURL(p.src, origin) ?: p.src
                            MobileImprintCheckCard(
                                checked = checked,
                                onClick = {
                                    selectedSrcs = if (checked) {
                                        // Removing deletes the src, and adding appends it at the
                                        // end. The selection list therefore records tap order, and
                                        // that order is what onConfirm receives.
                                        selectedSrcs - p.src
                                    } else {
                                        selectedSrcs + p.src
                                    }
                                },
                            ) {
                                AsyncImage(
                                    model = u,
                                    contentDescription = "时间线配图",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                    }
                    // The toggle appears only from two selected images up, since one image has
                    // nothing to arrange. mode is still passed with a single image.
                    if (selectedSrcs.size >= 2) {
                        MobileImprintLayoutModeToggle(
                            mode = mode,
                            onChange = { mode = it },
                        )
                    }
                    // Each selected src is matched back to its photo in tap order, and any src no
                    // longer in photos is dropped. If nothing remains, onConfirm is not called,
                    // and the button is disabled while the selection is empty.
                    Button(
                        onClick = {
                            val items = selectedSrcs
                                .mapNotNull { src -> photos.find { it.src == src }?.toGridImageItem(src) }
                            if (items.isNotEmpty()) onConfirm(items, mode)
                        },
                        enabled = selectedSrcs.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        // The label shows the live count, for example three checked images give
                        // "添加选中 3 张到印记". Otherwise it prompts the user to pick first.
                        Text(
                            if (selectedSrcs.isNotEmpty()) {
                                "添加选中 ${selectedSrcs.size} 张到印记"
                            } else {
                                "请点选图片 · 再添加"
                            },
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        }
    }
}
