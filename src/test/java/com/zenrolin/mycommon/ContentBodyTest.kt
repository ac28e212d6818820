/*
 * Checks that a Base64 body wrapped into MIME lines decodes through the project's Base64 back to
 * the exact JSON, which Gson then reads as a successful paged response whose first item keeps its
 * non-ASCII name.
 */
package com.zenrolin.mycommon

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenrolin.mycommon.model.NetPageResponse
import com.zenrolin.mycommon.model.NetResponse
import com.zenrolin.mycommon.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentBodyTest {
    class Image(val name: String, val path: String)

    @Test
    fun base64BodyOfTheContentServerDecodesToAPage() {
        val json = """{"statusCode":1,"success":true,"data":{"dataList":[{"name":"晴空","path":"/img/1.png"}]}}"""
        // The server's text may break its lines, as MIME Base64 does
        val body = java.util.Base64.getMimeEncoder().encodeToString(json.toByteArray())
        /**
         * The added trailing newline must not change the decoded bytes.
         */
        val decoded = String(Base64.decode(body + "\n"))
        assertEquals(json, decoded)
        /**
         * An anonymous TypeToken subclass keeps the nested type arguments, so Gson builds Image
         * items instead of maps.
         */
        val type = object : TypeToken<NetResponse<NetPageResponse<Image>>>() {}.type
        val response: NetResponse<NetPageResponse<Image>> = Gson().fromJson(decoded, type)
        assertEquals(1, response.statusCode)
        assertTrue(response.isSuccess)
        assertEquals("晴空", response.getData().dataList[0].name)
    }
}
