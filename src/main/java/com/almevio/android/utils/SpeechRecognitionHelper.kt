/*
 * Drives the platform SpeechRecognizer as one continuous dictation session and publishes its
 * listening state, text, errors and status through StateFlows. startListening creates a single
 * recognizer when none exists and attaches the shared listener. Each final result is appended to
 * committedText, and unless isPaused is set, the next recognition pass starts at once. Partial
 * results are shown as committedText plus the partial, without being committed. After "no match"
 * or "speech timeout" errors, consecutiveErrors limits how often it restarts itself. destroy
 * releases the recognizer, and a later startListening builds a new one.
 */
package com.almevio.android.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SpeechRecognitionHelper(private val context: Context) {
    
    private var speechRecognizer: SpeechRecognizer? = null
    private var isPaused = false       // 是否已暂停/停止，暂停时不自动重启
    /**
     * This is cleared only by onResults and reset(), not by startListening, so the count carries
     * across automatic restarts.
     */
    private var consecutiveErrors = 0  // 连续错误计数，超过2次停止自动重启
    
    // 状态流
    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()
    
    // 识别文字
    private val _recognizedText = MutableStateFlow("")
    val recognizedText: StateFlow<String> = _recognizedText.asStateFlow()
    
    // 错误信息
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    /** 实时诊断状态文字 */
    private val _statusMessage = MutableStateFlow("等待开始...")
    val statusMessage: StateFlow<String> = _statusMessage.asStateFlow()
    
    // 累积的已提交识别文字
    private var committedText = ""
    
    /**
     * A single listener instance is attached to every recognizer this helper creates, so callbacks
     * always update this helper's flows.
     */
    private val recognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            Log.d("SpeechRecognition", "准备就绪")
            _statusMessage.value = "✅ 引擎就绪，请说话..."
        }
        
        override fun onBeginningOfSpeech() {
            Log.d("SpeechRecognition", "开始说话")
            _statusMessage.value = "🎤 检测到语音，正在识别..."
        }
        
        override fun onRmsChanged(rmsdB: Float) {
            // 音量变化回调（暂不处理）
        }
        
        override fun onBufferReceived(buffer: ByteArray?) {
            // 音频缓冲回调（暂不处理）
        }
        
        override fun onEndOfSpeech() {
            Log.d("SpeechRecognition", "说话结束")
            _statusMessage.value = "⏳ 处理中..."
        }
        
        override fun onError(error: Int) {
            val message = when (error) {
                SpeechRecognizer.ERROR_AUDIO -> "音频错误"
                SpeechRecognizer.ERROR_CLIENT -> "客户端错误"
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "权限不足，请授予录音权限"
                SpeechRecognizer.ERROR_NETWORK -> "网络错误"
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络超时"
                SpeechRecognizer.ERROR_NO_MATCH -> "没有匹配结果"
                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "识别器忙碌"
                SpeechRecognizer.ERROR_SERVER -> "服务器错误"
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "语音超时"
                else -> "未知错误 ($error)"
            }
            Log.e("SpeechRecognition", "识别错误: $message (consecutiveErrors=$consecutiveErrors)")
            _statusMessage.value = "❌ 错误: $message (code=$error)"
            
            // The counter is incremented before the check. The first and second consecutive errors
            // each restart recognition, and the third stops it with the fallback message. Any
            // other error code stops immediately.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                // 未暂停时 NO_MATCH/TIMEOUT 自动重启（限制2次）
                if (isPaused) {
                    _error.value = message
                    _isListening.value = false
                } else {
                    consecutiveErrors++
                    if (consecutiveErrors <= 2) {
                        Log.d("SpeechRecognition", "自动重启识别 (#$consecutiveErrors)")
                        // This reuses the existing recognizer and clears _error, so a successful
                        // restart hides the transient error.
                        startListening()
                    } else {
                        Log.e("SpeechRecognition", "连续错误超限，停止识别")
                        _error.value = "语音识别多次失败，请改为文字输入"
                        _isListening.value = false
                    }
                }
            } else {
                _error.value = message
                _isListening.value = false
            }
        }
        
        override fun onResults(results: Bundle?) {
            consecutiveErrors = 0  // 成功识别，重置错误计数
            val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            if (!matches.isNullOrEmpty()) {
                // EXTRA_MAX_RESULTS is 1, so the first entry is the only candidate used.
                val text = matches[0]
                // 追加到已提交文字
                appendText(text)
                _statusMessage.value = "✅ 识别完成: $text"
                Log.d("SpeechRecognition", "语音识别已完成")
                // 未暂停时继续识别
                if (!isPaused) startListening()
            } else {
                // An empty result commits nothing, and the next pass starts unless paused.
                _statusMessage.value = "⚠️ 引擎返回空结果"
                if (!isPaused) startListening()
            }
        }
        
        override fun onPartialResults(partialResults: Bundle?) {
            // 部分识别结果（边说边显示）
            val matches = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            if (!matches.isNullOrEmpty()) {
                val partialText = matches[0]
                Log.d("SpeechRecognition", "语音识别文字已更新")
                _statusMessage.value = "📝 实时: $partialText"
                // 实时显示已提交 + 当前部分
                _recognizedText.value = if (committedText.isNotBlank()) {
                    "$committedText $partialText"
                } else {
                    partialText
                }
            }
        }
        
        override fun onEvent(eventType: Int, params: Bundle?) {
            // 事件回调（暂不处理）
        }
    }
    
    /** 开始/继续语音识别 */
    fun startListening() {
        // Failures while creating or starting the recognizer are caught here and reported through
        // _error and _isListening instead of being thrown to the caller.
        try {
            // Availability is checked before any recognizer is created, so an unsupported device
            // never gets one.
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                _error.value = "您的设备不支持语音识别"
                return
            }
            
            if (speechRecognizer == null) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
                speechRecognizer?.setRecognitionListener(recognitionListener)
            }
            
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)  // 启用部分结果以实时显示
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            }
            
            // Clearing the flag re-enables automatic restarts after results and after "no match"
            // or "timeout" errors.
            isPaused = false
            speechRecognizer?.startListening(intent)
            _isListening.value = true
            _error.value = null
            Log.d("SpeechRecognition", "开始语音识别")
            
        } catch (e: Exception) {
            Log.e("SpeechRecognition", "启动识别失败", e)
            _error.value = "启动语音识别失败: ${e.message}"
            _isListening.value = false
        }
    }
    
    /** 暂停语音识别，保留已识别文字 */
    fun pauseListening() {
        isPaused = true
        // 将当前识别文字提交为基础文字
        val current = _recognizedText.value
        if (current.isNotBlank()) {
            committedText = current
        }
        speechRecognizer?.stopListening()
        _isListening.value = false
        Log.d("SpeechRecognition", "暂停语音识别，已保留识别文字")
    }
    
    /** 恢复语音识别 */
    fun resumeListening() {
        // The flag is also set by stopListening and destroy, so resume restarts after those too,
        // but it does nothing while listening is active.
        if (isPaused) {
            startListening()
        }
    }
    
    /** 停止语音识别 */
    fun stopListening() {
        // Unlike pauseListening, this does not commit the displayed text, so a partial result
        // shown now is dropped from committedText.
        isPaused = true
        speechRecognizer?.stopListening()
        _isListening.value = false
        Log.d("SpeechRecognition", "停止语音识别")
    }
    
    /** 重置识别状态 */
    fun reset() {
        // Stopping first sets isPaused, so a result still in flight does not restart listening
        // after the state is cleared.
        stopListening()
        committedText = ""
        consecutiveErrors = 0
        _recognizedText.value = ""
        _error.value = null
        _statusMessage.value = "等待开始..."
    }
    
    /** 设置已识别文字 */
    fun setText(text: String) {
        // Only the display changes here. committedText keeps its old value unless a later
        // pauseListening commits this text.
        _recognizedText.value = text
    }
    
    /** 销毁 */
    fun destroy() {
        isPaused = true
        // The pass is cancelled before the recognizer is released. Nulling the reference makes the
        // next startListening create a new one.
        speechRecognizer?.cancel()
        speechRecognizer?.destroy()
        speechRecognizer = null
        _isListening.value = false
    }
    
    /** 追加识别结果到已提交文字 */
    private fun appendText(newText: String) {
        // Parts are joined with one space. For example, committed "buy milk" plus new "at five"
        // gives "buy milk at five", and with blank committed text the new text stands alone.
        val combined = if (committedText.isNotBlank()) {
            "$committedText $newText"
        } else {
            newText
        }
        committedText = combined
        _recognizedText.value = combined
    }
}
