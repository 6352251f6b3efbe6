/*
 * Robolectric tests of app-wide behaviour. Platform broadcasts and the time-control broadcast must
 * end the app. A screen opened without a pupil id must end it too. DbVersionHelper must bring an
 * old schema up to the entity classes. The status bar must keep the last icon style asked for, and
 * the local log must land in the pupil's dated files. AppRun.exitStatusOf is read as the exit
 * status a block produced, or null when the block ran without ending the app. The abstract DAO
 * classes below are never instantiated: only their Class objects go to DbVersionHelper.update.
 * They copy greenDAO's generated static layout, with TABLENAME, a Properties holder, createTable
 * and dropTable.
 */
package com.xh.daily

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.view.View
import com.xh.component.base.LogManager
import com.xh.daily.db.DbVersionHelper
import com.xh.daily.support.AppRun
import com.xh.daily.ui.impl.RankActivity
import com.xh.daily.ui.impl.WelcomeActivity
import com.xh.daily.util.StatusBarHelper
import com.xuehai.provider.core.CPVDManager
import com.xuehai.provider.core.CPVDReceiver
import com.xuehai.service.control.ControlRealTimeManager
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.StandardDatabase
import org.greenrobot.greendao.internal.DaoConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Job 8: app-level exits (platform broadcasts, time control, no pupil), the DB migration, the status bar and the local log. */
@RunWith(RobolectricTestRunner::class)
class AppLevelJobTest {

    @Test
    fun platformLogoutDataClearedAndTimeControlEndTheApp() {
        AppRun.serveAs()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric queues broadcast delivery on the main looper, so idle() must run inside the
        // block for receivers to act before the exit status is read.
        fun send(action: String) = AppRun.exitStatusOf {
            app.sendBroadcast(Intent(action)); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, send(CPVDReceiver.ACTION_LAUNCHER_LOGOUT))
        // After the logout exit, the receiver reference is cleared as well as unregistered. That
        // is why the next broadcast finds nobody to end the app.
        assertNull("receiver unregistered on exit", CPVDManager.cpvdReceiver)
        assertNull("no receiver left", send(CPVDReceiver.ACTION_APP_DATA_CLEARED))

        // An activity is running when the time-over broadcast arrives, and that broadcast alone
        // must again give exit status 0.
        Robolectric.buildActivity(RankActivity::class.java).setup()
        assertEquals(0, send(ControlRealTimeManager.ACTION_TIME_OVER))
    }

    @Test
    fun platformDataClearedEndsTheApp() {
        // Repeats the data-cleared exit on a fresh app, where a receiver is still registered,
        // unlike the earlier test that sends it after logout.
        AppRun.serveAs()
        val status = AppRun.exitStatusOf {
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(CPVDReceiver.ACTION_APP_DATA_CLEARED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(0, status)
    }

    @Test
    fun withoutALoggedInPupilAnyScreenButTheLauncherEndsTheApp() {
        AppRun.serveAs()
        // clearProperty returns the previous value. The finally block restores it so later tests
        // in the same JVM still have a pupil.
        val saved = System.clearProperty("xh.stub.userId")
        try {
            assertEquals(0, AppRun.exitStatusOf { Robolectric.buildActivity(RankActivity::class.java).setup() })
            // WelcomeActivity sets up without any exit, so the null here is the absence of an exit
            // status.
            assertNull("the launcher does not check", AppRun.exitStatusOf {
                Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            })
        } finally {
            System.setProperty("xh.stub.userId", saved)
        }
    }

    @Test
    fun dbUpdateRebuildsChangedTablesAddsNewColumnsAndCreatesMissingTables() {
        // A fresh in-memory SQLite database wrapped as greenDAO's Database, so nothing carries
        // over between runs.
        val db = StandardDatabase(SQLiteDatabase.create(null))
        // Old schema: PUPIL has NICK, which the entity no longer has, and lacks AGE. SCORE has
        // only _id. NOTE does not exist.
        db.execSQL("CREATE TABLE \"PUPIL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"NAME\" TEXT, \"NICK\" TEXT)")
        db.execSQL("INSERT INTO PUPIL (_id, NAME, NICK) VALUES (1, '小明', '明明')")
        db.execSQL("CREATE TABLE \"SCORE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT)")
        db.execSQL("INSERT INTO SCORE (_id) VALUES (7)")

        // One call handles all three cases in the listed order: rebuild, add in place, create.
        DbVersionHelper.update(db, listOf(PupilDao::class.java, ScoreDao::class.java, NoteDao::class.java))

        // PUPIL lost NICK and gained AGE: rebuilt, rows copied, AGE = 0.
        assertEquals(listOf("_id", "NAME", "AGE"), columns(db, "PUPIL"))
        // Row 1 survives the rebuild with its NAME. AGE reads 0 because the new column is INTEGER
        // NOT NULL and must be filled for copied rows.
        assertEquals(listOf("1|小明|0"), rows(db, "SELECT _id, NAME, AGE FROM PUPIL"))
        // SCORE only gained NAME and AGE: added in place with their defaults ("" and 0).
        assertEquals(setOf("_id", "NAME", "AGE"), columns(db, "SCORE").toSet())
        // The rows helper prints SQL NULL as "null", so "7||0" shows NAME holds an empty string,
        // not NULL.
        assertEquals(listOf("7||0"), rows(db, "SELECT _id, NAME, AGE FROM SCORE"))
        // NOTE did not exist: created.
        assertEquals(listOf("_id", "NAME", "AGE"), columns(db, "NOTE"))

        // DIARY only gained a date column and one named by a reserved word: both added in place.
        db.execSQL("CREATE TABLE \"DIARY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT)")
        // DiaryDao declares no createTable or dropTable, and here the table only needs columns
        // added.
        DbVersionHelper.update(db, listOf(DiaryDao::class.java))
        // Compared as a set, so the order in which the two columns are appended does not matter.
        assertEquals(setOf("_id", "DAY", "ORDER"), columns(db, "DIARY").toSet())
    }

    @Test
    fun lightStatusBarIconsAskedForLaterReplaceDarkOnes() {
        // A plain Activity is enough: only its real decor view and window are needed.
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // The second call asks for light icons after the first asked for dark ones, so the flag
        // checked below must reflect the later call.
        StatusBarHelper(window, true).apply { initActivitySystemUi(false, true); initFragmentSystemUi(false) }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR means dark icons, so a cleared flag means light icons
        // are in force.
        assertEquals(0, window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }

    @Test
    fun logManagerWritesTheDaysLogFileOfThePupil() {
        // The log directory below is …/88/1001, built from the second argument and then the first.
        AppRun.serveAs("1001", "88")
        // External storage is marked mounted, because the log files are written under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        LogManager.instance.write("提交", "第一条")
        LogManager.instance.writeException("出错了")
        // The file names carry the day formatted with Chinese year, month and day markers. Write
        // and check must fall on the same day for the names to match.
        val day = SimpleDateFormat("yyyy年MM月dd日", Locale.SIMPLIFIED_CHINESE).format(Date())
        val dir = File(Environment.getExternalStorageDirectory(), "XHDailyDrillLocalLog/88/1001")
        val log = File(dir, "提交($day).txt")
        val errors = File(dir, "异常日志_$day.txt")
        // Both files are polled until present and non-empty, because the writes may finish after
        // the calls return.
        assertTrue("$log", AppRun.until { log.isFile && errors.isFile && errors.length() > 0 && log.length() > 0 })
        // Each entry ends with "-->>> " and the message. trimEnd drops the trailing line break.
        assertTrue(log.readText().trimEnd().endsWith("-->>> 第一条"))
        assertTrue(errors.readText().trimEnd().endsWith("-->>> 出错了"))
    }

    private fun columns(db: Database, table: String) = db.rawQuery("PRAGMA table_info($table)", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
    }

    /**
     * Each row becomes its column values joined by "|". For example, _id 7, empty NAME and AGE 0
     * give "7||0".
     */
    private fun rows(db: Database, sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) } else null }.toList()
    }

    /** Entity of the current version: _id, NAME, AGE (greenDAO's generated shape: TABLENAME, Properties, createTable, dropTable). */
    abstract class PupilDao(config: DaoConfig) : AbstractDao<Any, Long>(config) {
        object Properties {
            @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
            @JvmField val Name = Property(1, String::class.java, "name", false, "NAME")
            @JvmField val Age = Property(2, Int::class.java, "age", false, "AGE")
        }

        companion object {
            const val TABLENAME = "PUPIL"
            @JvmStatic fun createTable(db: Database, ifNotExists: Boolean) = create(db, TABLENAME, ifNotExists)
            @JvmStatic fun dropTable(db: Database, ifExists: Boolean) = drop(db, TABLENAME, ifExists)
        }
    }

    /**
     * Same columns as PupilDao under another table name, so here the old table only lacks columns.
     */
    abstract class ScoreDao(config: DaoConfig) : AbstractDao<Any, Long>(config) {
        object Properties {
            @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
            @JvmField val Name = Property(1, String::class.java, "name", false, "NAME")
            @JvmField val Age = Property(2, Int::class.java, "age", false, "AGE")
        }

        companion object {
            const val TABLENAME = "SCORE"
            @JvmStatic fun createTable(db: Database, ifNotExists: Boolean) = create(db, TABLENAME, ifNotExists)
            @JvmStatic fun dropTable(db: Database, ifExists: Boolean) = drop(db, TABLENAME, ifExists)
        }
    }

    /**
     * The Date property and a column named by the SQL keyword ORDER check that additions work for
     * those types and names.
     */
    abstract class DiaryDao(config: DaoConfig) : AbstractDao<Any, Long>(config) {
        object Properties {
            @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
            @JvmField val Day = Property(1, Date::class.java, "day", false, "DAY")
            @JvmField val Order = Property(2, String::class.java, "order", false, "ORDER")
        }

        companion object {
            const val TABLENAME = "DIARY"
        }
    }

    /**
     * Its table is absent beforehand, so update must call createTable here.
     */
    abstract class NoteDao(config: DaoConfig) : AbstractDao<Any, Long>(config) {
        object Properties {
            @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
            @JvmField val Name = Property(1, String::class.java, "name", false, "NAME")
            @JvmField val Age = Property(2, Int::class.java, "age", false, "AGE")
        }

        companion object {
            const val TABLENAME = "NOTE"
            @JvmStatic fun createTable(db: Database, ifNotExists: Boolean) = create(db, TABLENAME, ifNotExists)
            @JvmStatic fun dropTable(db: Database, ifExists: Boolean) = drop(db, TABLENAME, ifExists)
        }
    }
}

/**
 * Shared by every DAO with a createTable. It emits greenDAO's usual DDL, with AGE INTEGER NOT
 * NULL, and adds IF NOT EXISTS only when asked.
 */
private fun create(db: Database, table: String, ifNotExists: Boolean) = db.execSQL("CREATE TABLE " +
    (if (ifNotExists) "IF NOT EXISTS " else "") +
    "\"$table\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"AGE\" INTEGER NOT NULL );")

/**
 * DROP TABLE on the quoted name, with IF EXISTS only when ifExists is true.
 */
private fun drop(db: Database, table: String, ifExists: Boolean) =
    db.execSQL("DROP TABLE " + (if (ifExists) "IF EXISTS " else "") + "\"$table\"")
