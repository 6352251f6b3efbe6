/*
 * A Robolectric test that starts the app the way the launcher would. It resolves the package's
 * launch intent, builds WelcomeActivity from it, and waits until the subject grid holds items
 * fetched from the server set up by AppRun.serveAs. Native graphics mode gives the activity real
 * pixels, so the screenshot saved under target shows the screen. The check is made on the texts
 * visible on screen, not on adapter data.
 */
package com.xh.daily

import android.Manifest
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.WelcomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the launcher activity through DailyDrillApplication, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherShowsTheServersSubjects() {
        AppRun.serveAs()
        // Storage permissions are granted on the shadow application before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The intent is resolved from the merged manifest. The non-null assertion fails if the
        // package declares no launcher activity.
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.xh.daily")!!
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_subjects)
        // Polled because the subjects arrive from the network after setup returns.
        assertTrue("subject grid filled", AppRun.until { (grid.adapter?.itemCount ?: 0) > 0 })
        AppRun.screenshot(activity, File("target/app-start.png"))
        val texts = AppRun.visibleTexts(activity.window.decorView)
        println("== visible texts of WelcomeActivity ==\n" + texts.joinToString("\n"))
        // The text list goes in the message, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("数学", "语文")))
    }
}
