/*
 * Builds the app's local file paths under FileManager's base folder and reads and writes small
 * text files there. The download getters hash the url into a stable name inside a folder for each
 * kind of file and create that folder on the way, so the same url always maps to the same path;
 * handwriting writes get a random name instead. makeFolders is the shared step that makes sure a
 * folder exists, and createTargetDir uses it for any folder.
 */
package com.xh.daily.util

import com.xh.daily.utils.FileManager
import java.io.File
import java.security.MessageDigest
import java.util.UUID

/**
 * Local file places of the app, all under the user's folder from FileManager.getBaseFilePath():
 * downloads in listener/, lecture/ and answer/, written handwriting in handwriting/.
 */
object FileUtils {

    private const val DIR_LISTENER = "listener"
    private const val DIR_LECTURE = "lecture"
    private const val DIR_ANSWER = "answer"
    private const val DIR_HANDWRITING = "handwriting"
    private const val HANDWRITING_SUFFIX = ".hw"

    /** Where a listening resource downloaded from url is kept. */
    @JvmStatic
    fun getLocalPathForListener(url: String?): String = downloadPath(DIR_LISTENER, url)

    /** Where a lecture downloaded from url is kept. */
    @JvmStatic
    fun getLocalPathForLecture(url: String?): String = downloadPath(DIR_LECTURE, url)

    /** Where an answer (.hw) file downloaded from url is kept. */
    @JvmStatic
    fun getAnswerFileSavePath(url: String?): String = downloadPath(DIR_ANSWER, url)

    /**
     * The file name is the MD5 of the whole url plus the extension of its path, so two urls never
     * share a file (a file already there counts as downloaded) and "a/b.hw?x=1" keeps ".hw".
     * A blank url gives "", which the download manager reports as an empty local path.
     */
    private fun downloadPath(dir: String, url: String?): String {
        if (url.isNullOrBlank()) return ""
        // Example: "x/y/clip.mp4#t2" gives the name "clip.mp4", and "x/y/data" gives "data".
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        // Only the text after the last dot counts, so "a.tar.gz" keeps ".gz", and a name with no
        // dot gets no extension.
        val extension = if (name.contains('.')) "." + name.substringAfterLast('.') else ""
        // The folder name is appended straight to getBaseFilePath(), so that path has to end with
        // a separator.
        val folder = FileManager.getBaseFilePath() + dir + File.separator
        makeFolders(folder)
        return folder + md5(url) + extension
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    /**
     * Writes handwriting strokes (JSON text) to a new .hw file and returns its absolute path.
     * Every call makes a new file.
     */
    @JvmStatic
    fun writeHandWrite2File(strokes: String): String {
        val folder = FileManager.getBaseFilePath() + DIR_HANDWRITING + File.separator
        makeFolders(folder)
        // A random UUID name keeps one write from overwriting another.
        val file = File(folder, UUID.randomUUID().toString() + HANDWRITING_SUFFIX)
        // writeText creates the file; an I/O failure throws to the caller, unlike readFromFile.
        file.writeText(strokes, Charsets.UTF_8)
        return file.absolutePath
    }

    /** The whole text of file (UTF-8), or null when it is missing or cannot be read. */
    @JvmStatic
    fun readFromFile(file: File?): String? {
        // isFile also rules out directories.
        if (file == null || !file.isFile) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Creates the folder part of path: "a/b/" creates a/b, "a/b/c.txt" creates a/b. True when
     * the folder exists afterwards.
     */
    @JvmStatic
    fun makeFolders(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // Without a trailing separator the last segment is taken as a file name and dropped; a
        // bare name with no parent returns false.
        val folder = File(if (path.endsWith(File.separator)) path else File(path).parent ?: return false)
        // An existing folder returns true without mkdirs, which otherwise creates any missing
        // parents as well.
        return folder.isDirectory || folder.mkdirs()
    }

    /** The file name inside dbDir, with dbDir created if needed. */
    @JvmStatic
    fun createTargetDir(dbDir: String, name: String): File {
        // dbDir goes through appendFileSeparator first, because makeFolders treats only a path
        // ending in a separator as a folder in its own right.
        makeFolders(FileManager.appendFileSeparator(dbDir))
        // Only the folder is created, not the returned file.
        return File(dbDir, name)
    }
}
