/*
 * Gives the Robolectric tests a local drill server and ways to drive the main looper, lay out
 * views, tap, draw strokes, take screenshots and trap System.exit. Configuration travels only
 * through system properties, which serveAs rewrites on every call, so a test can change pupil
 * partway through. until is the single waiting primitive the tests rely on: it advances the main
 * looper in steps while background threads finish. The server is held in the object, so all tests
 * in one JVM share it.
 */
package com.xh.daily.support

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import stubs.server.DrillServer
import java.io.File

/** Test helpers: the stand-in server for a pupil, and running the main looper until a condition holds. */
object AppRun {
    /**
     * Null until the first serveAs; it is then kept for the rest of the JVM.
     */
    private var server: DrillServer? = null

    /** Starts (once per JVM) the stand-in server and points the app's settings at it as the given pupil. */
    @JvmStatic
    fun serveAs(userId: String = "1001", schoolId: String = "88", userName: String = "小明"): String {
        // Port 0 lets the system choose a free port, and baseUrl reports the port that was chosen.
        val s = server ?: DrillServer.start(0, null).also { server = it }
        // Every call overwrites all four properties, so defaults apply again unless a test passes
        // its own values.
        System.setProperty("xh.stub.server", s.baseUrl())
        System.setProperty("xh.stub.userId", userId)
        System.setProperty("xh.stub.schoolId", schoolId)
        System.setProperty("xh.stub.userName", userName)
        return s.baseUrl()
    }

    /** Idles the main looper (and lets worker threads answer) until [done] holds or 10 s pass. */
    @JvmStatic
    fun until(done: () -> Boolean): Boolean {
        // The deadline uses wall-clock time, while the looper runs on Robolectric's clock.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper 100 ms so delayed posts can run, then sleeps 20 ms of
            // real time so network threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline, so a condition that comes true during the final sleep
        // still counts.
        return done()
    }

    /** The texts of the visible TextViews under [root], in drawing order. */
    @JvmStatic
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // An invisible view hides its whole subtree, so the walk stops there.
            if (v.visibility != View.VISIBLE) return
            // Blank texts are skipped, so empty labels never appear in the list.
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Measures and lays [view] out at exactly [width] x [height] (a tablet screen by default). */
    @JvmStatic
    fun layout(view: View, width: Int = 1280, height: Int = 800) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /** Taps [view] as a pupil would: later than the app's 800 ms repeat-click guard. Answers whether it was handled. */
    @JvmStatic
    fun tap(view: View): Boolean {
        // 850 ms of real sleep exceeds the 800 ms guard, so back-to-back taps are never dropped as
        // repeats.
        Thread.sleep(850)
        return view.performClick()
    }

    /** Draws one stroke through the points ([xs], [y]) on [board], laid out at 600 x 300. */
    @JvmStatic
    fun draw(board: View, xs: List<Float>, y: Float) {
        layout(board, 600, 300)
        val t = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // All events share down time and event time t, with metaState 0.
            val e = MotionEvent.obtain(t, t, action, x, y, 0)
            board.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /** Lays the activity's window out at a tablet size and writes a PNG of it. */
    @JvmStatic
    fun screenshot(activity: Activity, file: File, width: Int = 1280, height: Int = 800) {
        val root = activity.window.decorView
        layout(root, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Thrown in place of ending the JVM while [exitStatusOf] runs. */
    class ExitTrapped(val status: Int) : SecurityException("exit($status) intercepted")

    /**
     * Runs [block] with System.exit intercepted (a SecurityManager whose checkExit throws [ExitTrapped]);
     * answers the status the app tried to exit with, or null when it did not try.
     */
    @JvmStatic
    @Suppress("DEPRECATION", "removal")
    fun exitStatusOf(block: () -> Unit): Int? {
        /**
         * The previous manager is restored in finally, even when the block throws.
         */
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Both checkPermission overloads allow everything, so only exit is intercepted.
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
            override fun checkExit(status: Int) = throw ExitTrapped(status)
        })
        try {
            block()
            return null
        } catch (e: Throwable) {
            // The exit may arrive wrapped in other exceptions, so the cause chain is searched;
            // anything without an ExitTrapped is rethrown unchanged.
            return generateSequence(e) { it.cause }.filterIsInstance<ExitTrapped>().firstOrNull()?.status ?: throw e
        } finally {
            System.setSecurityManager(old)
        }
    }
}
