/*
 * Exercises HttpUtil against a local HttpServer on 127.0.0.1. Each test starts the server in
 * start(), talks to its /echo, /file and /short handlers, and stops it in stop(). The synchronous
 * calls (httpGet, httpPost, httpPost2) are judged by the status and result they return. The
 * asynchronous ones (requestDownload, requestGet) are bridged to the test thread through await,
 * which blocks for the first callback value. The /file handler records every Range header in
 * ranges, so a resumed download can be checked for the offset it asked for.
 */
package com.bx.sdk.utils

import android.content.Context
import android.net.ConnectivityManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Port 0 lets the system pick a free port, and start() reads the real one back into base once
     * the server runs.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * The bytes follow the pattern it * 7 truncated to a byte, so a byte written at the wrong
     * offset or left as zero fails the byte-by-byte comparisons.
     */
    private val data = ByteArray(3000) { (it * 7).toByte() }
    /**
     * This is the lower-case hex of the MD5 digest, two digits per byte and 32 characters in all,
     * the form in which requestDownload receives md5 and getFileMD5String is compared.
     */
    private val md5 = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }
    /**
     * Server handler threads write to this list while the test thread reads it, hence the
     * synchronized add. A null entry marks a request sent without a Range header.
     */
    private val ranges = ArrayList<String?>()
    private lateinit var base: String

    @Before
    fun start() {
        // /echo answers with the query, or with the Content-Type and the request body; /file serves
        // data, honouring "Range: bytes=N-"; any other path is a 404.
        server.createContext("/echo") { ex ->
            val body = ex.requestURI.rawQuery?.toByteArray()
                ?: (ex.requestHeaders.getFirst("Content-Type") + " ").toByteArray() + ex.requestBody.readBytes()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/file") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            synchronized(ranges) { ranges += range }
            // Only the open-ended form bytes=N- is parsed. For example, "bytes=1000-" gives from =
            // 1000, and a missing header gives 0.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // With from = 1000 this sends "bytes 1000-2999/3000", status 206 and a 2000-byte body.
            // With from = 0 it sends a plain 200 and all 3000 bytes.
            if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${data.size - 1}/${data.size}")
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (data.size - from).toLong())
            ex.responseBody.use { it.write(data, from, data.size - from) }
        }
        // /short announces the whole file and closes the connection after 1000 bytes.
        server.createContext("/short") { ex ->
            ex.sendResponseHeaders(200, data.size.toLong())
            // Only 1000 of the 3000 announced bytes are written, so the client gets a body that
            // ends before its declared length.
            ex.responseBody.use { it.write(data, 0, 1000) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
        // Downloads space their attempts 5 s from the last one on the device clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
    }

    /**
     * JUnit builds a new test instance, and so a new server, for each test, and this stops that
     * instance's server without waiting.
     */
    @After
    fun stop() = server.stop(0)

    /** Runs [call] and returns the first value it hands to its callback, from any thread. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        // With a capacity of one, offer keeps the first value and drops any later callback without
        // blocking the thread that calls back.
        val result = ArrayBlockingQueue<Any>(1)
        call { result.offer(it as Any) }
        // poll returns null after 20 seconds without a callback, which becomes an AssertionError
        // rather than a hung test. The cast relies on the caller's T.
        @Suppress("UNCHECKED_CAST")
        return result.poll(20, TimeUnit.SECONDS) as T? ?: throw AssertionError("no callback")
    }

    /**
     * The result is either the string success or the Int code from onFail. The expected size is
     * always data.size, 3000, and progress reports are ignored.
     */
    private fun download(path: String, md5: String?, url: String = "$base/file"): Any = await { done ->
        HttpUtil.requestDownload(url, path, data.size.toLong(), md5, null, 0,
            object : HttpUtil.DownloadListener {
                override fun onSuccess() = done("success")
                override fun onFail(errCode: Int) = done(errCode)
                override fun onDownloading(curLen: Long, size: Long) {}
            })
    }

    @Test
    fun httpGetSendsParametersAndFailsOn404() {
        // Key b maps to null and is left out, and the space in x y is form-encoded as +, so the
        // echoed query is a=1&c=x+y. linkedMapOf fixes the order.
        val ok = HttpUtil.httpGet("$base/echo", linkedMapOf("a" to "1", "b" to null, "c" to "x y"))
        assertEquals(200, ok.status)
        assertEquals("a=1&c=x+y", String(ok.result))

        // A 404 comes back as status -1 with a null result rather than as a thrown exception.
        val missing = HttpUtil.httpGet("$base/missing", mapOf("a" to "1"))
        assertEquals(-1, missing.status)
        assertNull(missing.result)
    }

    @Test
    fun httpPostSendsFormAndBytesAndFailsOn404() {
        val form = HttpUtil.httpPost("$base/echo", linkedMapOf("a" to "1", "c" to "x y"))
        assertEquals(200, form.status)
        // The echo prefixes the request's Content-Type and a space, which shows that a map body is
        // sent form-encoded.
        assertEquals("application/x-www-form-urlencoded a=1&c=x+y", String(form.result))

        val bytes = byteArrayOf(0, 10, -1, 65)
        val raw = HttpUtil.httpPost("$base/echo", null, bytes)
        assertEquals(200, raw.status)
        // A byte body is sent as application/json and arrives unchanged, including the 0, 10 and
        // -1 bytes.
        assertArrayEquals("application/json ".toByteArray() + bytes, raw.result)

        // Each of the three post variants reports a 404 as -1.
        assertEquals(-1, HttpUtil.httpPost("$base/missing", null).status)
        assertEquals(-1, HttpUtil.httpPost2("$base/missing", null).status)
        assertEquals(-1, HttpUtil.httpPost("$base/missing", null, bytes).status)
    }

    @Test
    fun downloadChecksMd5AndWritesFile() {
        // The folder d does not exist beforehand, so the successful download below has to create
        // it.
        val path = File(tmp.root, "d/app.apk").path
        // A digest that does not match the served data ends in ERROR_MD5 and leaves no file at
        // path.
        assertEquals(HttpUtil.DownloadListener.ERROR_MD5, download(path, "0".repeat(32)))
        assertFalse(File(path).exists())

        // The same path then succeeds with the right digest, so the failed run left nothing behind
        // that blocks a fresh one.
        assertEquals("success", download(path, md5))
        assertArrayEquals(data, File(path).readBytes())
        assertEquals(md5, HttpUtil.getFileMD5String(path))
    }

    @Test
    fun downloadResumesPartialFile() {
        // As a stopped run leaves it: the file preallocated, 1000 bytes written, the record beside it.
        val file = File(tmp.root, "app.apk")
        // The file on disk already has 3000 bytes, but only the first 1000 are correct. The 2000
        // zeros must be overwritten with data from the server.
        file.writeBytes(data.copyOf(1000) + ByteArray(2000))
        // This entry records 1000 bytes done for this path, and the download reads it to pick up
        // from there.
        HttpUtil.requestDownloadEntry(file.path, null).apply {
            curBytes = 1000; fileSize = data.size.toLong(); fileMD5 = md5
        }.save()

        assertEquals("success", download(file.path, md5))
        // Exactly one request was made, and it asked for the rest of the file from offset 1000
        // rather than the whole file.
        assertEquals(listOf("bytes=1000-"), ranges)
        assertArrayEquals(data, file.readBytes())
    }

    @Test
    fun downloadCutShortFails() {
        // init hands HttpUtil a Context. md5 is null, so only the cut-short body can make this
        // download fail.
        HttpUtil.init(RuntimeEnvironment.getApplication())
        val path = File(tmp.root, "cut.apk").path
        // After receiving 1000 of the 3000 bytes, the download reports ERROR_FAIL rather than
        // success.
        assertEquals(HttpUtil.DownloadListener.ERROR_FAIL, download(path, null, "$base/short"))
    }

    @Test
    fun requestGetReportsBodyOrFailureByNetwork() {
        val context = RuntimeEnvironment.getApplication()
        HttpUtil.init(context)
        // This wraps requestGet as a blocking call that returns the body as a String or the Int
        // error code.
        val get = { url: String, params: Map<String, Any>? ->
            await<Any> { done ->
                HttpUtil.requestGet(url, params, object : HttpUtil.RequestListener {
                    override fun onSuccess(data: ByteArray) = done(String(data))
                    override fun onFail(errCode: Int) = done(errCode)
                })
            }
        }
        // A non-string value is sent as its text, so n=2 appears in the query.
        assertEquals("a=1&n=2", get("$base/echo", linkedMapOf("a" to "1", "n" to 2)))
        // While a network is active, a 404 is reported as ERROR_FAIL.
        assertEquals(HttpUtil.RequestListener.ERROR_FAIL, get("$base/missing", null))

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the same URL now fails with ERROR_NETWORK, so the network state
        // decides the code ahead of the HTTP outcome.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(HttpUtil.RequestListener.ERROR_NETWORK, get("$base/missing", null))
    }
}
