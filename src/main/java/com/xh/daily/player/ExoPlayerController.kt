/*
 * Wraps one MediaPlayer at a time behind IPlayerController. initCourse replaces any previous
 * player and prepares the new one asynchronously, reporting through the prepare listener, and only
 * after that do start, seek, pause, speed and duration take effect. A main-looper handler drives
 * two runnables: a progress tick that reposts itself while playing, and a delayed error report.
 * Every path that stops or replaces the player cancels the tick first. The surface and the speed
 * live on the controller, so they carry over to each new player, and for urls an inner
 * MediaDataSource can stream the bytes over OkHttp with Range requests.
 */
package com.xh.daily.player

import android.content.Context
import android.media.MediaDataSource
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.alexvasilkov.gestures.GestureController
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.presenter.IPlayerController
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

/**
 * Plays one .mp4 (local path or url) on a Surface through android.media.MediaPlayer. Callbacks
 * come on the main thread: prepare start/complete, progress every 200 ms while playing, the end.
 * Start, seek and pause before the media is prepared are ignored.
 */
class ExoPlayerController(@Suppress("UNUSED_PARAMETER") context: Context) : IPlayerController {

    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    /**
     * Set only by the prepared callback and cleared by releasePlayer; start, seek, speed and
     * duration check it because those MediaPlayer calls are not valid before preparation.
     */
    private var prepared = false
    private var surface: Surface? = null
    private var useOkHttp = false
    private var speed = 1f
    private var errorListener: (() -> Unit)? = null
    private var progressListener: IPlayerProgressChangeListener? = null
    private var prepareListener: IPlayerPrepareListener? = null

    /**
     * Reports the position and reposts itself every 200 ms, and stops on its own once the player
     * is gone, unprepared or not playing.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (prepared && mp.isPlaying) {
                progressListener?.onProgressChange(mp.currentPosition)
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a report that is still pending.
     */
    private val reportError = Runnable { errorListener?.invoke() }

    /** With true, the media is read through OkHttp (for urls); otherwise MediaPlayer opens the path itself. */
    fun setUseOkHttp(useOkHttp: Boolean) {
        this.useOkHttp = useOkHttp
    }

    /**
     * Told when the media cannot be opened or played. It is told a second later, so a listener
     * that starts the same path again does not spin.
     */
    fun setErrorListener(listener: () -> Unit) {
        errorListener = listener
    }

    /** The picture goes to surface, also for a player created later by initCourse. */
    fun setSurface(surface: Surface) {
        this.surface = surface
        player?.setSurface(surface)
    }

    override fun initCourse(path: String) {
        // The old player and its tick are gone before the new player is created, so only one
        // MediaPlayer exists at a time.
        releasePlayer()
        prepareListener?.onPrepareStart()
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            prepareListener?.onPrepareComplete()
        }
        mp.setOnCompletionListener {
            handler.removeCallbacks(progressTick)
            progressListener?.onPlayComplete()
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        mp.setOnErrorListener { _, _, _ ->
            onError()
            true
        }
        try {
            if (useOkHttp) {
                mp.setDataSource(OkHttpMediaDataSource(path))
            } else {
                mp.setDataSource(path)
            }
            // The surface is attached before prepareAsync so the first frame has a target; without
            // one the picture appears only after a later setSurface.
            surface?.let { mp.setSurface(it) }
            mp.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            onError()
        }
    }

    override fun setPlayerProgressChangeCallBack(listener: IPlayerProgressChangeListener?) {
        progressListener = listener
    }

    /** Taps reach the video through the GestureFrameLayout around the texture, not through here. */
    override fun setOnGestureListener(listener: GestureController.OnGestureListener?) {
    }

    override fun setPlayerPrepareCallBack(listener: IPlayerPrepareListener?) {
        prepareListener = listener
    }

    /** Length in ms, 0 until prepared. */
    override fun getDuration(): Int = if (prepared) player?.duration ?: 0 else 0

    /** Applied at once while playing, otherwise at the next start. */
    override fun setSpeed(speed: Float) {
        this.speed = speed
        val mp = player ?: return
        if (prepared && mp.isPlaying) applySpeed(mp)
    }

    override fun startPlayer() {
        val mp = player ?: return
        if (!prepared) return
        mp.start()
        applySpeed(mp)
        // Removing before posting keeps a repeated start from running two tick loops; the
        // immediate post reports the position at once and then every 200 ms.
        handler.removeCallbacks(progressTick)
        handler.post(progressTick)
    }

    override fun startPlayer(positionMs: Int) {
        val mp = player ?: return
        if (!prepared) return
        mp.seekTo(positionMs)
        startPlayer()
    }

    override fun pausePlayer() {
        val mp = player ?: return
        handler.removeCallbacks(progressTick)
        // The isPlaying check keeps pause away from states where MediaPlayer treats it as invalid,
        // such as just prepared.
        if (prepared && mp.isPlaying) mp.pause()
    }

    /** Stops and frees the player and the surface; the controller is not used afterwards. */
    fun release() {
        releasePlayer()
        // A pending error report is dropped so the listener hears nothing after release; the
        // surface handed over with setSurface is released here too.
        handler.removeCallbacks(reportError)
        surface?.release()
        surface = null
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        // prepared is cleared along with the release, so start and duration calls stay ignored
        // until the next player is prepared.
        prepared = false
        player?.release()
        player = null
    }

    private fun onError() {
        handler.removeCallbacks(progressTick)
        handler.removeCallbacks(reportError)
        handler.postDelayed(reportError, ERROR_DELAY_MS)
    }

    /** MediaPlayer changes speed only while playing (a non-zero speed would start a paused one). */
    private fun applySpeed(mp: MediaPlayer) {
        // PlaybackParams exist from API 23; on older devices setSpeed has no effect on playback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        try {
            // Reading the current params and changing only the speed keeps the pitch and other
            // settings; an unsupported value throws and is caught, so playback continues.
            mp.playbackParams = mp.playbackParams.setSpeed(speed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the url with OkHttp for MediaPlayer. One response streams forward; a read elsewhere
     * (a seek) opens a new one with a Range header. Runs on MediaPlayer's own thread.
     */
    private class OkHttpMediaDataSource(private val url: String) : MediaDataSource() {
        private val client = OkHttpClient()
        private var body: ResponseBody? = null
        private var stream: InputStream? = null
        /**
         * Absolute file offset of the next byte the stream will return; -1 before the first open.
         */
        private var streamPosition = -1L
        /**
         * Total size in bytes once learned from the first response, -1 while unknown.
         */
        private var length = -1L

        @Synchronized
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            if (size == 0) return 0
            // With a known length, a read at or past it is the end of stream: length 1000 and
            // position 1000 return -1 without a request.
            if (length in 0..position) return -1
            // A read that continues where the last one ended reuses the stream; any jump, backward
            // or forward, costs a new request.
            if (stream == null || position != streamPosition) open(position)
            // read may return fewer than size bytes, and -1 passes the end of the body on to
            // MediaPlayer.
            val read = stream?.read(buffer, offset, size) ?: -1
            if (read > 0) streamPosition += read
            return read
        }

        @Synchronized
        override fun getSize(): Long {
            // Opens from offset 0 only to learn the length; -1 tells MediaPlayer the size is
            // unknown.
            if (length < 0 && stream == null) open(0)
            return length
        }

        @Synchronized
        override fun close() {
            body?.close()
            body = null
            stream = null
        }

        private fun open(position: Long) {
            close()
            val request = Request.Builder().url(url).header("Range", "bytes=$position-").build()
            // execute blocks, which works only because readAt runs off the main thread; an
            // IOException here propagates out of readAt.
            val response = client.newCall(request).execute()
            val responseBody = response.body
            if (!response.isSuccessful || responseBody == null) {
                response.close()
                throw IOException("HTTP ${response.code} for $url")
            }
            val partial = response.code == 206
            if (length < 0) {
                // Length is fixed by the first response. For a 206 it is the total after the
                // slash, e.g. "bytes 500-999/1000" gives 1000 and "*" gives -1; for a 200 the body
                // length is the whole file.
                length = if (partial) {
                    response.header("Content-Range")?.substringAfterLast('/')?.toLongOrNull() ?: -1L
                } else {
                    responseBody.contentLength()
                }
            }
            val input = responseBody.byteStream()
            // A server that ignores Range sends the whole file: skip up to position.
            var toSkip = if (partial) 0L else position
            // skip may skip fewer bytes than asked, so it loops, and a return of 0 or less ends
            // the loop.
            while (toSkip > 0) {
                val skipped = input.skip(toSkip)
                if (skipped <= 0) break
                toSkip -= skipped
            }
            body = responseBody
            stream = input
            // From here on, sequential reads advance streamPosition from this offset.
            streamPosition = position
        }
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
        const val ERROR_DELAY_MS = 1000L
    }
}
