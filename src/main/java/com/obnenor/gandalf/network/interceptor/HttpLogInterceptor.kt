/*
 * Logs each HTTP exchange through Logger: the request line and a readable request body, then the
 * status line and a readable response body. Any failure from the rest of the chain is logged and
 * rethrown. A body is shown only when its start passes isPlaintext. Response encodings other than
 * identity or gzip are omitted, and gzip is inflated in a copy. The response itself is returned
 * unchanged.
 */
package com.obnenor.gandalf.network.interceptor

import com.obnenor.gandalf.utils.Logger
import java.io.EOFException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource

internal class HttpLogInterceptor : Interceptor {
    private val UTF8 = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.log("--> ${request.method} ${request.url}")
        request.body?.run {
            val bufferForRequest = Buffer()
            // Copies the body into a local buffer so it can be read for the log. The charset falls
            // back to UTF-8 when the content type names none.
            writeTo(bufferForRequest)
            val charset = contentType()?.charset(UTF8) ?: UTF8
            Logger.log("")
            if (isPlaintext(bufferForRequest)) {
                Logger.log(bufferForRequest.readString(charset))
                Logger.log("--> END ${request.method}")
            } else {
                Logger.log("--> END ${request.method}")
            }
        }

        val response = try {
            chain.proceed(chain.request())
        } catch (e: Exception) {
            Logger.logError("<-- HTTP FAILED: $e")
            throw e
        }

        Logger.log("<-- HTTP RESULT: ${response.code}${if (response.message.isEmpty()) "" else " " + response.message} ${response.request.url}")

        val responseBody = response.body
        val contentLength = responseBody?.contentLength() ?: 0L

        if (responseBody != null && response.promisesBody()) {
            if (bodyHasUnknownEncoding(response.headers)) {
                Logger.log("<-- END HTTP (encoded body omitted)")
            } else {
                val source = responseBody.source()
                // Buffers the whole body. Later reads go through clones, so the original bytes
                // stay for whoever reads the response.
                source.request(Long.MAX_VALUE)

                var buffer = source.buffer

                val contentEncoding = response.headers
                    .get("Content-Encoding")

                if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                    // Inflates a clone into a new buffer, so only the logged copy is decompressed.
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }

                val charset = responseBody.contentType()?.charset(UTF8) ?: UTF8

                if (!isPlaintext(buffer)) {
                    Logger.log("")
                    Logger.log("<-- END HTTP")

                    return response
                }

                // A declared length of zero skips printing. OkHttp reports an unknown length as
                // -1, so such bodies still print.
                if (contentLength != 0L) {
                    Logger.log("")
                    Logger.log(buffer.clone().readString(charset))
                }
                Logger.log("<-- END HTTP")
            }
        } else {
            Logger.log("<-- END HTTP")
        }
        return response
    }

    companion object {
        /**
         * Samples at most the first 64 bytes and decodes up to 16 code points. A non-whitespace
         * control character such as NUL gives false, while tab or newline pass. A sequence cut off
         * by the 64-byte limit can throw EOFException, which also gives false. An empty buffer
         * gives true.
         */
        fun isPlaintext(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                val byteCount = if (buffer.size < 64) buffer.size else 64L
                buffer.copyTo(prefix, 0L, byteCount)
                for (i in 0 until 16) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                false
            }
        }

        private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers.get("Content-Encoding")
            return (contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
                    && !contentEncoding.equals("gzip", ignoreCase = true))
        }
    }
}
