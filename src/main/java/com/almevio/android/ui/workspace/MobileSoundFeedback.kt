package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.almevio.android.R

object MobileSoundFeedback {
    private const val STORE = "mobile_sound_preferences_v1"
    /**
     * Main-thread handler used both to repost off-thread play calls and to run the four-second
     * cutoff; stop clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var kind: String? = null

    /**
     * Set by the caller; while it is false, play refuses every sound.
     */
    @Volatile
    var foreground = false

    private val resources = mapOf(
        "done" to R.raw.feedback_done,
        "crystal" to R.raw.feedback_crystal,
        "ping" to R.raw.feedback_ping,
        "chime" to R.raw.feedback_chime,
        "triangle" to R.raw.feedback_triangle,
        "alert" to R.raw.feedback_alert,
        "warm" to R.raw.feedback_warm,
    )

    private fun storage(context: Context): SharedPreferences =
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    fun read(context: Context): MobileSoundPreferences {
        val store = storage(context)
        // Each read is wrapped so that a stored value of the wrong type falls back to the default
        // instead of throwing; a missing or unknown tone becomes "crystal".
        val todo = runCatching { store.getBoolean("todoEnabled", true) }.getOrDefault(true)
        val focus = runCatching { store.getBoolean("focusEnabled", true) }.getOrDefault(true)
        val tone = runCatching { store.getString("focusTone", "crystal") }.getOrNull()
        return MobileSoundPreferences(
            todoEnabled = todo,
            focusEnabled = focus,
            focusTone = MobileSoundPreferences.normalize(tone),
        )
    }

    fun update(context: Context, next: MobileSoundPreferences): Boolean {
        val saved = storage(context).edit()
            .putBoolean("todoEnabled", next.todoEnabled)
            .putBoolean("focusEnabled", next.focusEnabled)
            .putString("focusTone", MobileSoundPreferences.normalize(next.focusTone))
            .commit()
        if (saved && (kind == "preview" || (kind == "todo" && !next.todoEnabled) || (kind == "focus" && !next.focusEnabled))) {
            stop()
        }
        return saved
    }

    fun stop() {
        // Passing null removes every pending callback, including the cutoff and any reposted play
        // that has not run yet.
        handler.removeCallbacksAndMessages(null)
        runCatching { player?.release() }
        player = null
        kind = null
    }

    fun stopPreview() {
        if (kind == "preview") stop()
    }

    fun todoCompleted(context: Context) {
        if (read(context).todoEnabled) play(context, "done", "todo")
    }

    fun focusEnded(context: Context) {
        val preferences = read(context)
        if (preferences.focusEnabled) play(context, preferences.focusTone, "focus")
    }

    fun preview(context: Context, todo: Boolean) {
        // Off the main thread, play returns true as soon as it reposts, so the toast appears only
        // for refusals made on the main thread.
        if (!play(context, if (todo) "done" else read(context).focusTone, "preview")) {
            Toast.makeText(context, "暂时无法试听，请检查系统静音和音量", Toast.LENGTH_SHORT).show()
        }
    }

    private fun play(context: Context, tone: String, next: String): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposting with the application context keeps the queued call from holding on to the
            // caller's context.
            handler.post { play(context.applicationContext, tone, next) }
            return true
        }
        // A todo sound never interrupts a running focus sound.
        if (!foreground || (next == "todo" && kind == "focus")) return false
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Silent or vibrate ringer mode refuses the sound.
        if (audio.ringerMode != AudioManager.RINGER_MODE_NORMAL) return false
        // Only one player exists at a time, so a focus or preview sound is cut off by any later
        // sound that passes the checks above.
        stop()
        var candidate: MediaPlayer? = null
        return try {
            candidate = MediaPlayer()
            candidate.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            // getValue throws for an unknown tone, and the catch below turns that into false;
            // focus tones always pass through normalize first.
            context.resources.openRawResourceFd(resources.getValue(tone)).use { descriptor ->
                candidate.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }
            candidate.setVolume(0.65f, 0.65f)
            candidate.prepare()
            // player and kind are set before start so the listeners and the cutoff can compare
            // against this exact instance.
            player = candidate
            kind = next
            candidate.setOnCompletionListener {
                // The identity check keeps a late callback from an older player from stopping a
                // newer one.
                if (player === it) stop()
            }
            candidate.setOnErrorListener { finished, _, _ ->
                if (player === finished) stop()
                false
            }
            candidate.start()
            // Cut playback off after four seconds at most.
            handler.postDelayed({
                if (player === candidate) stop()
            }, 4_000L)
            true
        } catch (e: Exception) {
            runCatching { candidate?.release() }
            player = null
            kind = null
            false
        }
    }
}
