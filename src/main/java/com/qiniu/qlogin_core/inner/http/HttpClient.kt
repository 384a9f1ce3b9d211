/*
 * Sends JSON HTTP requests and exposes them as suspend functions for coroutines. Each public call
 * runs the blocking exchange on a shared thread pool, then resumes the caller with the result or
 * the exception. req performs the exchange and turns the reply into an HttpResp. request then
 * throws NetBzException unless the HTTP status is 200 and the body's code is 0. The shared token
 * goes out as the Authorization header on every call, so it must be set before any request that
 * needs it.
 */
package com.qiniu.qlogin_core.inner.http

import com.qiniu.qlogin_core.inner.QLogUtil
import com.qiniu.qlogin_core.inner.mode.HttpResp

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

internal object HttpClient {

    /**
     * Read fresh on each request, so a change affects all later calls from any thread.
     */
    var token: String = ""

    /**
     * Because the queue is unbounded, the pool never grows beyond its 8 core threads; further
     * requests wait in the queue.
     */
    private val mExecutorService =
        ThreadPoolExecutor(8, 100, 60L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())

    private fun req(
        method: String,
        path: String,
        jsonString: String,
        headers: Map<String, String>? = null
    ): HttpResp {
        // These stay at their defaults when the status is not 200, because then the body is never
        // read and resultStr stays empty.
        var resultCode = 0
        var resultStr = ""
        var resultMsg = ""

        val url = URL(path)
        val connection = url.openConnection() as HttpURLConnection
        var bufferedWriter: BufferedWriter? = null
        var inputStream: InputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.useCaches = true
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            connection.addRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Authorization", token)
            // Caller headers are applied after the defaults, so one with the same name, such as
            // Authorization, replaces the default.
            headers?.forEach {
                connection.setRequestProperty(it.key, it.value)
            }
            connection.requestMethod = method
            // Only methods other than GET write a body; for GET the jsonString is ignored.
            if (method != "GET") {
                connection.doOutput = true
            }
            if (method != "GET") {
                bufferedWriter = BufferedWriter(OutputStreamWriter(connection.outputStream, "UTF-8"))
                bufferedWriter.write(jsonString)
                bufferedWriter.flush()
            }
            // Reading the status sends the request. A connection failure or timeout throws
            // IOException here, which skips parsing and propagates to the caller after the finally
            // block.
            resultCode = connection.responseCode
            resultMsg = connection.responseMessage
            QLogUtil.d(" response  code-> $resultCode resultMsg-> $resultMsg")
            if (resultCode == 200) {
                inputStream = connection.inputStream
                bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val body = StringBuffer()
                do {
                    val line: String = bufferedReader.readLine() ?: break
                    // Every line, including the last, gets a trailing CRLF, which JSON parsing
                    // treats as whitespace.
                    body.append(line).append("\r\n")
                } while (true)
                resultStr = body.toString()
            }
        } finally {
            try {
                bufferedWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs on success and failure alike.
            connection.disconnect()
        }
        QLogUtil.d(" response -> $method " + path + " " + jsonString + "   $resultCode resultStr-> $resultStr")

        val resp = HttpResp()
        if (resultCode == 200) {
            // A 200 body that is not valid JSON makes JSONObject throw, and nothing here catches
            // it. Missing fields fall back to the optInt and optString defaults, so a body without
            // code reads as bzCode 0; for example, {"message":"ok"} counts as success.
            val json = JSONObject(resultStr)
            resp.httpCode = 200
            resp.bzCode = json.optInt("code")
            resp.message = json.optString("message")
            resp.requestID = json.optString("request_id")
            // data is kept as text, so an object or array comes back as its JSON string.
            resp.data = json.optString("data")
        } else {
            resp.httpCode = resultCode
            // -1 marks a non-200 reply, so it never matches the success code 0.
            resp.bzCode = -1
            resp.message = "httpCode-> ${resp.httpCode} msg->$resultMsg"
        }
        return resp
    }

    // Throws NetBzException unless the HTTP code is 200 and the business code is 0
    private fun request(
        method: String,
        path: String,
        jsonString: String,
        headers: Map<String, String>? = null
    ): HttpResp {
        val resp = req(method, path, jsonString, headers)
        if (resp.httpCode == 200 && resp.bzCode == 0) {
            return resp
        }
        // Both codes are attached so callers can tell an HTTP failure (bzCode -1) from a business
        // error (httpCode 200 with a nonzero code).
        throw NetBzException(resp.message).apply {
            this.httpCode = resp.httpCode
            this.bzCode = resp.bzCode
        }
    }

    suspend fun put(path: String, jsonString: String): HttpResp {
        // The calling coroutine suspends while a pool thread runs the blocking request. resume
        // delivers the response, and resumeWithException delivers any failure, including
        // NetBzException, IOException and JSON errors.
        return suspendCoroutine { continuation ->
            mExecutorService.execute {
                try {
                    continuation.resume(request("PUT", path, jsonString))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    suspend fun post(path: String, jsonString: String): HttpResp {
        return suspendCoroutine { continuation ->
            mExecutorService.execute {
                try {
                    continuation.resume(request("POST", path, jsonString))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    suspend fun delete(path: String, jsonString: String): HttpResp {
        return suspendCoroutine { continuation ->
            mExecutorService.execute {
                try {
                    continuation.resume(request("DELETE", path, jsonString))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    suspend fun get(path: String, params: Map<String, String>?): HttpResp {
        var query = ""
        // Keys and values are inserted as given: {a=1, b=2} gives ?a=1&b=2, an empty map gives a
        // bare ?, and null adds nothing.
        params?.let {
            query += "?"
            it.entries.forEachIndexed { index, entry ->
                val separator = if (index == 0) {
                    ""
                } else {
                    "&"
                }
                query += "$separator${entry.key}=${entry.value}"
            }
        }
        return suspendCoroutine { continuation ->
            mExecutorService.execute {
                try {
                    // The {} body is never sent, because req writes no body for GET.
                    continuation.resume(request("GET", path + query, "{}"))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Works like the other get, but passes headers through so they can replace the defaults.
     */
    suspend fun get(
        path: String,
        params: Map<String, String>?,
        headers: Map<String, String>?
    ): HttpResp {
        var query = ""
        params?.let {
            query += "?"
            it.entries.forEachIndexed { index, entry ->
                val separator = if (index == 0) {
                    ""
                } else {
                    "&"
                }
                query += "$separator${entry.key}=${entry.value}"
            }
        }
        return suspendCoroutine { continuation ->
            mExecutorService.execute {
                try {
                    continuation.resume(request("GET", path + query, "{}", headers))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }
}
