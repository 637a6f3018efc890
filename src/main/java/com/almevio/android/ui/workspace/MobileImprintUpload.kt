/*
 * Uploads picked images one at a time for a batch. Each path the server returns is added to the
 * view model's image set, and state is synced after each success. The batch is checked before
 * reading, before uploading and before adding, so a replaced batch or changed session stops the
 * loop. Failures are counted and reported in one notice at the end.
 */
package com.almevio.android.ui.workspace

import android.net.Uri
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadMobileImprintImages(
    viewModel: MobileImprintViewModel,
    uris: List<Uri>,
    batch: MobileImprintImages.Batch
) {
    var failed = 0
    for (uri in uris) {
        // Stop as soon as the batch is no longer current for this session.
        if (!viewModel.images.accepts(batch, viewModel.tokens.token)) break
        try {
            // Building the part reads the Uri on the IO dispatcher.
            val part = withContext(Dispatchers.IO) { viewModel.imagePart(uri) }
            if (!viewModel.images.accepts(batch, viewModel.tokens.token)) break
            // The request uses the batch's owner token, not the current session token.
            val response = MobileImprintRequests.api(batch.context.owner).uploadImage(part)
            val body = response.body()
            if (body == null || !response.isSuccessful || !body.success) {
                throw IllegalStateException("图片上传失败")
            }
            val path = body.data?.imagePath ?: throw IllegalStateException("图片上传失败")
            if (!viewModel.images.accepts(batch, viewModel.tokens.token)) break
            // When add returns false the path is rejected, and it counts as a failed image.
            if (!viewModel.images.add(path, batch, viewModel.tokens.token)) {
                throw IllegalStateException("图片地址无法识别")
            }
            viewModel.syncImages()
        } catch (error: CancellationException) {
            viewModel.images.finish(batch, viewModel.tokens.token)
            viewModel.syncImages()
            throw error
        } catch (_: Exception) {
            failed += 1
        }
    }
    // If finish returns false, no sync or notice follows.
    if (!viewModel.images.finish(batch, viewModel.tokens.token)) return
    viewModel.syncImages()
    // With three URIs and one failed upload, the notice reports 1 image and says finished images
    // and text are kept.
    if (failed > 0) {
        viewModel._state.value =
            viewModel._state.value.copy(
                error =
                    "有 $failed 张图片未上传，请重新选择；已完成的图片和文字已保留。"
            )
    }
}
