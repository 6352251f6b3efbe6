/*
 * Exercises BaseBrushApiImpl, ResourceDownloadManager and ResourceUploadManager against the local
 * drill server over real HTTP. Requests go out with listener objects, and a test waits on them
 * with awaited or AppRun.until, because the callbacks arrive asynchronously. Heard records what a
 * listener is told, and Fetched records download events as strings in the order they arrive. Which
 * pupil a request counts for is switched by calling AppRun.serveAs again. The upload test briefly
 * points the app at a second HttpServer that fails every request.
 */
package com.xh.daily.network

import android.os.Looper
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.xh.daily.network.response.DailyDrillPointsSummaryDTO
import com.xh.daily.network.response.DailyDrillTaskResponseDTO
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.network.response.UploadResBean
import com.xh.daily.support.AppRun
import com.xh.daily.ui.model.TopicTrainingSubmitAnswerRequest
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

/** BaseBrushApiImpl, ResourceDownloadManager and ResourceUploadManager against the stand-in server through the core proxies. */
@RunWith(RobolectricTestRunner::class)
class BrushApiTest {

    /** Records what a request's listener heard. */
    open class Heard<T> : AbstractOnApiListener<T>() {
        /**
         * The callbacks fill data or fail and then set done, which awaited polls from the test
         * thread.
         */
        var data: T? = null
        var fail: RequestFailBean? = null
        /**
         * Volatile because the callback may run on another thread while the test thread polls it.
         */
        @Volatile var done = false
        override fun onSuccess(t: T?) { data = t; done = true }
        override fun onError(failBean: RequestFailBean?) { fail = failBean; done = true }
    }

    /**
     * Turns each download callback into one string, so a whole sequence can be compared with a
     * single list.
     */
    class Fetched : ResourceDownloadManager.ResourceDownloadListener {
        val events = mutableListOf<String>()
        override fun onSuccess(localPath: String) { events += "ok:$localPath" }
        override fun onError(t: Throwable) { events += "error:${t.message}" }
        override fun showProgress(vararg hints: String) { events += "show" }
        override fun hideProgress() { events += "hide" }
    }

    private val api = BaseBrushApiImpl()

    /**
     * Fails the test if neither onSuccess nor onError arrives within AppRun.until's 10 second
     * limit.
     */
    private fun <L : Heard<*>> L.awaited(): L = apply { assertTrue("answered", AppRun.until { done }) }

    /**
     * Every submitted answer is for subject 7, reported incorrect, with an empty handwriting
     * reply.
     */
    private fun submit(questionId: String) = TopicTrainingSubmitAnswerRequest(
        question_type = "1", answer_content = "{\"answerType\":2,\"scene\":4,\"studentAnswer\":\"[]\"}",
        check_type = 2, client_result = "incorrect", cost_time = 30_000, questionId = questionId, subject = 7)

    private fun points(): DailyDrillPointsSummaryDTO {
        val heard = object : Heard<DailyDrillPointsSummaryDTO>() {}
        // Asks for the points of subject 7, as the pupil currently set by serveAs.
        api.getRequest("SA101002", NetConstant.GET_POINTS, mapOf("subject" to "7"), heard)
        return heard.awaited().data!!
    }

    @Test
    fun postSendsTheJsonBodyAndGetTheQueryAsThePupilOfTheHeaders() {
        AppRun.serveAs("5101")
        val task = object : Heard<DailyDrillTaskResponseDTO>() {}
        api.postRequest("SA101002", NetConstant.POST_SUBMIT, submit("p101"), task)
        assertNull(task.awaited().fail)
        assertEquals(7, task.data!!.subject)
        // After the first submit of the day, subject 7 has one completed question.
        assertEquals(1, task.data!!.completedCount)

        val mine = points()
        assertEquals(7, mine.subject)
        // A first attempt that is not correct earns 10 points.
        assertEquals("first attempt, not correct", 10, mine.totalPoints)
        // serveAs switches the pupil, so the same request now counts for 5102, who has answered
        // nothing.
        AppRun.serveAs("5102")
        assertEquals("another pupil sees his own points", 0, points().totalPoints)
    }

    @Test
    fun failedRequestsReachOnErrorWithCodeAndMessage() {
        AppRun.serveAs("5103")
        val refused = object : Heard<DailyDrillTaskResponseDTO>() {}
        // An unknown question id is refused with business code 1001, and its message reaches both
        // tipInfo and businessErrorMsg.
        api.postRequest("SA101002", NetConstant.POST_SUBMIT, submit("nope"), refused)
        val bean = refused.awaited().fail!!
        assertEquals(1001, bean.errorCode)
        assertEquals("unknown question nope", bean.tipInfo)
        assertEquals("unknown question nope", bean.businessErrorMsg)

        val missing = object : Heard<String>() {}
        // A path the server does not know fails at the HTTP level: errorCode carries the status
        // 404, httpMsg carries the status line, and data stays null.
        api.getRequest("SA101002", "/api/v1/daily-drill/nothing", mapOf<String, String>(), missing)
        assertEquals(404, missing.awaited().fail!!.errorCode)
        assertEquals("404 Not Found", missing.fail!!.httpMsg)
        assertNull(missing.data)
    }

    @Test
    fun downloadFileTakesFilesAlreadyThereWithoutTheNetwork() {
        AppRun.serveAs("5104")
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val local = File(dir, "local.hw").apply { writeText("[]") }
        val saved = File(dir, "saved.hw").apply { writeText("[]") }
        val manager = ResourceDownloadManager()
        // None of these three calls needs the network, so the events arrive at once, with no show
        // or hide. An existing local source is returned as it stands, a remote URL whose target
        // already exists answers with that target, and an empty target fails.
        val events = Fetched().also {
            manager.downloadFile(local.path, File(dir, "unused.hw").path, it)
            manager.downloadFile("https://fileserver.example/a.hw", saved.path, it)
            manager.downloadFile("https://fileserver.example/b.hw", "", it)
        }.events
        assertEquals(listOf("ok:${local.path}", "ok:${saved.path}", "error:本地路径为空"), events)
        // A null listener is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { manager.downloadFile(local.path, saved.path, null) }
    }

    @Test
    fun downloadFileFallsBackFromTheBoxToHttpAndReportsAFailedDownload() {
        val base = AppRun.serveAs("5105")
        // The uploaded bytes are later compared with the downloaded file to prove the download's
        // content.
        val url = upload(base, "答案笔迹".toByteArray())
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val target = File(dir, "hw/answer.hw")
        val manager = ResourceDownloadManager()

        val got = Fetched()
        manager.downloadFile(url, target.path, got)
        // A network download reports three events, show, hide and then the result, and they may
        // arrive on a worker thread.
        assertTrue(AppRun.until { got.events.size == 3 })
        assertEquals(listOf("show", "hide", "ok:${target.path}"), got.events)
        assertEquals("答案笔迹", target.readText())

        // A file name in the same server directory that was never uploaded.
        val missingUrl = url.substringBeforeLast('/') + "/missing.hw"
        val lost = Fetched()
        val lostTarget = File(dir, "hw/missing.hw")
        manager.downloadFile(missingUrl, lostTarget.path, lost)
        assertTrue(AppRun.until { lost.events.size == 3 })
        assertEquals(listOf("show", "hide", "error:文件下载失败：$missingUrl"), lost.events)
        // A failed download leaves no file at the target path.
        assertFalse(lostTarget.exists())
    }

    @Test
    fun uploadsKeepTheAskedPathAndABatchFailsOnceWhenSeveralFilesFail() {
        val base = AppRun.serveAs("5106")
        val bodies = java.util.concurrent.CopyOnWriteArrayList<String>()
        // A second server on a free port answers 500 to every request. It stores the bodies as
        // ISO-8859-1, so each byte maps to exactly one character.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> bodies += String(ex.requestBody.readBytes(), Charsets.ISO_8859_1); ex.sendResponseHeaders(500, -1); ex.close() }
            start()
        }
        val lost = mutableListOf<Throwable>()
        // Collects errors RxJava cannot deliver, so the test can prove a failing batch leaks none.
        RxJavaPlugins.setErrorHandler { lost += it }
        // Points the app at the failing server; the finally block restores the first server's URL.
        System.setProperty("xh.stub.server", "http://127.0.0.1:${down.address.port}")
        try {
            val dir = RuntimeEnvironment.getApplication().cacheDir
            val files = listOf("a.hw", "b.hw").map { File(dir, it).apply { writeText("[]") }.path }
            api.postFileRequest(NetConstant.BASE_FILE_OSS_UPLOAD_URL, files[0], "hw", false, object : Heard<UploadResBean>() {})
            assertTrue(AppRun.until { bodies.size == 1 })
            // The multipart folder field must hold exactly the asked path, with no extra segment
            // inserted after it.
            assertTrue("no timestamp segment", bodies[0].contains("\r\n\r\ngqstu/hw\r\n"))

            val events = mutableListOf<String>()
            ResourceUploadManager().uploadHwFiles(files, object : ResourceUploadManager.ResourceUploadListener {
                override fun onSuccess(fileUrls: Map<String, String>) { events += "ok" }
                override fun onError(t: Throwable) { events += "error" }
                override fun showProgress(vararg hints: String) {}
                override fun hideProgress() {}
            })
            // One body came from the single upload, and the two files of the batch add two more,
            // for three in all.
            assertTrue(AppRun.until { bodies.size == 3 && events.isNotEmpty() })
            // Waits past the point where the second file's failure lands; it must not raise a
            // second onError or reach the RxJava error handler.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("error"), events)
            assertEquals(emptyList<Throwable>(), lost)
        } finally {
            // Resets the global error handler and server property, so later tests in the same JVM
            // are unaffected.
            RxJavaPlugins.setErrorHandler(null)
            System.setProperty("xh.stub.server", base)
            down.stop(0)
        }
    }

    /** Stand-in setup: stores bytes on the file server, answers their URL. */
    private fun upload(base: String, bytes: ByteArray): String {
        // Posts raw bytes to the file server; the JSON reply's data field is the URL of the stored
        // file.
        val c = URL("$base/XHFileServer/file/upload/CA106004").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(bytes) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject["data"].asString
    }
}
