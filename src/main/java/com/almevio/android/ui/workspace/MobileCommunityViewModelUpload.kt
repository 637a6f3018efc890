/*
 * Compresses picked images off the main thread and uploads them one at a time, adding each
 * returned asset to the state and stashing it.
 */
package com.almevio.android.ui.workspace

import android.net.Uri
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only 5 minus the attached count is taken, so 3 attached allows 2 more. A failed image sets an
 * error and the loop continues, and the finally block clears uploading.
 */
internal suspend fun MobileCommunityViewModel.uploadAssets(uris:List<Uri>,s:MobileCommunityState,g:Int,t:String){try{for(uri in uris.take(5-s.assets.size)){if(!live(g,t))return;try{val (original,prepared)=withContext(Dispatchers.IO){compressImageForUpload(getApplication(),uri)};if(!live(g,t))return;val asset:JsonObject=remote.upload(original,prepared,s.kind=="private");if(!live(g,t))return;_state.value=_state.value.copy(assets=_state.value.assets+asset);stash()}catch(error:CancellationException){throw error}catch(uploadError:Exception){if(!live(g,t))continue;_state.value=_state.value.copy(error=uploadError.message?:"部分图片上传失败，成功的图片已保留")}}}finally{if(live(g,t))_state.value=_state.value.copy(uploading=false)}}
