/*
 * Provides stateless helpers for the activity-result style of system speech recognition. The
 * caller gets the intent from createSpeechIntent, which asks for free-form zh-CN speech, shows a
 * spoken-example prompt and requests one result. isAvailable checks that some activity can handle
 * that intent. Once the recognition activity returns, the caller passes its result Intent to
 * getRecognizedText, which yields the top transcript or null.
 */
package com.almevio.android.utils

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.util.Log

/**
 * 语音识别管理器
 * 封装系统语音识别功能
 */
class SpeechRecognitionManager {
    
    companion object {
        private const val TAG = "SpeechRecognizer"
        
        /**
         * 创建语音识别 Intent
         */
        fun createSpeechIntent(): Intent {
            return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")  // 中文
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh-CN")
                putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出时间和活动内容\n例如: 上午9点到10点开会")
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)  // 只返回最可能的结果
            }
        }
        
        /**
         * 检查是否支持语音识别
         */
        fun isAvailable(activity: Activity): Boolean {
            val intent = createSpeechIntent()
            // The check resolves the same intent the caller will launch. A null activity means
            // nothing on the device handles speech recognition.
            val available = intent.resolveActivity(activity.packageManager) != null
            if (!available) {
                Log.w(TAG, "⚠️ 设备不支持语音识别")
            }
            return available
        }
        
        /**
         * 从语音识别结果中提取文本
         * @param data Activity Result 返回的 Intent
         * @return 识别到的文字，失败返回 null
         */
        fun getRecognizedText(data: Intent?): String? {
            if (data == null) {
                Log.w(TAG, "⚠️ 语音识别返回数据为空")
                return null
            }
            
            // When the extra is missing, this is null and falls into the same null return as an
            // empty list.
            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            
            return if (!results.isNullOrEmpty()) {
                // Only one result was requested, so the first entry is the transcript. Callers get
                // null for no data or no match, never an empty list.
                val text = results[0]
                Log.d(TAG, "✅ 识别成功: $text")
                text
            } else {
                Log.w(TAG, "⚠️ 未识别到语音内容")
                null
            }
        }
    }
}
