/*
 * Tests PlayerActivity, started both from the history screen's result row and directly with a file
 * path, under Robolectric's ShadowMediaPlayer. Before each test, every media source is reported as
 * 125 000 ms long, and each MediaPlayer created is recorded in players. That lets tests read the
 * playing state and position, and count how many players were made. Drill helpers prepare a
 * submitted day and drive the history screen, while player() builds the activity with the same
 * extras the row's button sends. Videos play through MediaPlayer on a texture view, whereas a .cwp
 * archive is unzipped and shown in player_view with no MediaPlayer.
 */
package com.xh.daily

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.xh.daily.player.PlayerActivity
import com.xh.daily.support.AppRun
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Job 7: a question's lecture, from the history result row's play button into PlayerActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PlayerJobTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun media() {
        // Every data source is a 2:05 video that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(125_000, 0) }
        // Records each MediaPlayer as it is created, including the retry in the load-failure test.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /**
     * Returns the play button's drawable resource: ic_stop while playing, ic_play while paused or
     * ended.
     */
    private fun icon(a: PlayerActivity) = shadowOf(a.findViewById<ImageView>(R.id.listening_player_play_iv).drawable).createdFromResId

    /**
     * The empty play_lecture_key and supportDragSpeed set to true match the extras the result row
     * sends.
     */
    private fun player(path: String): PlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("path", path).putExtra("play_lecture_key", "").putExtra("supportDragSpeed", true)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun resultRowPlayButtonOpensTheQuestionsLecture() {
        AppRun.serveAs("6101", "88", "小芳")
        // Finds a subject-2 day with a group holding at least one question that has a lecture URL,
        // then answers that question correctly so the day shows results.
        val (day, group) = Drill.dayWhere(2) { g -> g.questions.orEmpty().any { !it.lectureUrl.isNullOrEmpty() } }
        val index = group.questions!!.indexOfFirst { !it.lectureUrl.isNullOrEmpty() }
        val q = group.questions!![index]
        Drill.submit(day, 2, q, correct = true)
        val a = Drill.launchHistory(2)
        Drill.openDay(a, day)
        // Only a question after the first has to be selected in the question list; index 0 needs
        // no tap.
        if (index > 0) Drill.tap(Drill.row(a, R.id.rcv_questions, index).findViewById(R.id.item_question))
        assertTrue("results shown", AppRun.until {
            Drill.shown(a, R.id.rcv_results) && (a.findViewById<RecyclerView>(R.id.rcv_results).adapter?.itemCount ?: 0) > 0
        })
        val play = Drill.row(a, R.id.rcv_results, 0).findViewById<View>(R.id.iv_play)
        assertEquals(View.VISIBLE, play.visibility)

        Drill.tap(play)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(q.lectureUrl, intent.getStringExtra("path"))
        assertEquals("", intent.getStringExtra("play_lecture_key"))
        assertTrue(intent.getBooleanExtra("supportDragSpeed", false))
        // The tracking extras travel as a JSON string, and a missing resourceType is expected to
        // become lectureType 1.
        val bury = JSONObject(intent.getStringExtra("play_bury_extras")!!)
        assertEquals(q.lectureId, bury.getString("lectureId"))
        assertEquals(q.resourceType ?: 1, bury.getInt("lectureType"))
        assertEquals("com.xh.daily", bury.getString("packageName"))

        // The player starts from exactly the intent the row sent.
        val p = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertTrue("lecture plays", AppRun.until { players.lastOrNull()?.isPlaying == true })
        // The reported 125 000 ms is shown as 02:05.
        assertEquals("02:05", Drill.text(p, R.id.end))
        // A video plays on the texture view and not in player_view.
        assertTrue(Drill.shown(p, R.id.parent_player_texture))
        assertFalse(Drill.shown(p, R.id.player_view))
    }

    @Test
    fun mp4LecturePausesSeeksChangesSpeedHidesItsControlsAndEnds() {
        // 64 zero bytes are enough here because the shadow player reports the duration itself.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "lecture.mp4").apply { writeBytes(ByteArray(64)) }
        val a = player(file.path)
        assertTrue("prepared and started", AppRun.until { players.lastOrNull()?.isPlaying == true })
        val mp = players.last()
        assertEquals("02:05", Drill.text(a, R.id.end))
        assertEquals(R.mipmap.ic_stop, icon(a))

        Drill.tap(a.findViewById(R.id.listening_player_play_iv))
        assertFalse("paused", mp.isPlaying)
        assertEquals(R.mipmap.ic_play, icon(a))

        // Dragging while paused only moves the labels; playing again starts from there.
        val bar = a.findViewById<SeekBar>(R.id.bar)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 60_000
        drag.onStopTrackingTouch(bar)
        // Dropping the bar at 60 000 ms shows 01:00.
        assertEquals("01:00", Drill.text(a, R.id.start))
        Drill.tap(a.findViewById(R.id.listening_player_play_iv))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mp.isPlaying)
        // Playing again resumes from the dragged position rather than from where it paused.
        assertTrue("from 01:00", mp.currentPosition >= 60_000)

        val speeds = listOf(R.id.one, R.id.two, R.id.three, R.id.four, R.id.five)
        Drill.tap(a.findViewById(R.id.three))
        // Exactly one speed button is selected at a time.
        assertEquals(listOf(false, false, true, false, false), speeds.map { a.findViewById<View>(it).isSelected })

        // About 3 s (times the speed) of playback after the last tap hides the controls.
        assertTrue("controls hide", AppRun.until { !Drill.shown(a, R.id.parents) })
        assertFalse(Drill.shown(a, R.id.back))

        // The remaining 65 s from 01:00 plays out within this idle time. At the end, the bar and
        // the start label return to zero and the controls come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
        assertEquals("ended", R.mipmap.ic_play, icon(a))
        assertEquals(0, bar.progress)
        assertEquals("00:00", Drill.text(a, R.id.start))
        assertTrue("controls back at the end", Drill.shown(a, R.id.parents))
    }

    @Test
    fun aVideoThatFailsToLoadIsTriedOnceMore() {
        val path = File(RuntimeEnvironment.getApplication().cacheDir, "missing.mp4").path
        // Makes opening this path throw, so the load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), IOException("missing"))
        player(path)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The player retries once and then stops, so exactly two players were created.
        assertEquals("the first load and one retry", 2, players.size)
    }

    @Test
    fun cwpCoursewareIsUnzippedNextToItselfForThePlayerView() {
        val cwp = File(RuntimeEnvironment.getApplication().cacheDir, "course.cwp")
        ZipOutputStream(cwp.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("course/index.json"))
            zip.write("{\"pages\":1}".toByteArray())
            zip.closeEntry()
        }
        val a = player(cwp.path)
        // The archive is extracted into a folder named after it, next to it, so the entry's own
        // course/ folder nests inside: course/course/index.json.
        val unzipped = File(cwp.parentFile, "course/course/index.json")
        assertTrue("unzipped", AppRun.until { unzipped.isFile })
        assertEquals("{\"pages\":1}", unzipped.readText())
        assertTrue(Drill.shown(a, R.id.player_view))
        assertFalse(Drill.shown(a, R.id.parent_player_texture))
        assertTrue("no MediaPlayer for courseware", players.isEmpty())
    }
}
