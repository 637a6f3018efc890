/*
 * Opens a tapped community message row as either a private feedback thread or a public post, then
 * marks that row as read both locally and on the server.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

/**
 * After each suspending call, t is checked against tokens.token, so a stale open never changes
 * state. Rows without an eventId instead set cursor to messageCursor, and only UUID eventIds are
 * posted as read.
 */
internal suspend fun MobileCommunityViewModel.openMessageRow(priv:Boolean,row:JsonObject,t:String){val ok=if(priv){val fid=text(row,"feedbackId");openThreadNow(if(fid.isBlank())text(row,"id").removePrefix("feedback:")else fid)}else openPostNow(text(row,"postId"));if(!ok||t!=tokens.token)return;if(text(row,"eventId").isEmpty()){cursor=messageCursor;markCursor(messageCursor)};try{if(MobileSocialRules.uuid(text(row,"eventId")))engine.call("/community/messages/read","POST",obj("ids" to listOf(text(row,"eventId"))));if(t==tokens.token){_state.value=_state.value.copy(messages=_state.value.messages.map{if(text(it,"id")==text(row,"id"))it.deepCopy().apply{addProperty("unread",false)}else it});countsNow()}}catch(error:CancellationException){throw error}catch(error:Exception){if(t==tokens.token)_state.value=_state.value.copy(notice="内容已打开，已读状态未同步")}}
