/*
 * Robolectric tests of SDK start-up: the storage folders and draft database that
 * FlowTestSupport.init leaves behind, a repeated init, the getters that stay closed while the
 * licence does not pass, and the service factory without a base URL. All three tests read or write
 * FlowSdkInit's static state, so the config test restores the config it replaces.
 */
package com.dalrivio.veflow

import androidx.test.core.app.ApplicationProvider
import com.dalrivio.veflow.api.NetworkApi
import com.dalrivio.veflow.api.RetrofitCreator
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowConfig
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlowSdkInitTest {

    @Test
    fun initMakesTheStorageTreeAndTheDatabase() {
        FlowTestSupport.init()
        val root = File(FlowPathUtils.rootPath!!)
        // Each of the fifteen folder names must be a directory under rootPath; the name is the
        // assertion message, so a failure names the missing folder.
        for (dir in listOf("draft", "download", "asset", "filter", "effect", "sticker", "subtitle", "temp",
                "mask", "flower", "ttf", "anim", "music", "template", "media")) {
            assertTrue(dir, File(root, dir).isDirectory)
        }
        val dao = FlowSdkInit.dataBase.getDraftDao()
        // DAO calls run on Dispatchers.IO inside runBlocking; the id returned by insert is used to
        // read the row back, and 1000 is the create time written here.
        val id = runBlocking(Dispatchers.IO) { dao.insert(Draft(1000L, FlowPathUtils.getDraftPath("init")!!)) }
        assertEquals(1000L, runBlocking(Dispatchers.IO) { dao.queryDraftInfo(id)!!.createTime })
    }

    @Test
    fun aSecondInitAndTheLicenceGateChangeNothing() {
        FlowTestSupport.init()
        val database = FlowSdkInit.dataBase
        val key = FlowSdkInit.APP_KEY
        // A second init with a different key keeps the same database instance and the first
        // APP_KEY.
        FlowSdkInit.init(ApplicationProvider.getApplicationContext(), "another-key")
        assertSame(database, FlowSdkInit.dataBase)
        assertEquals(key, FlowSdkInit.APP_KEY)
        // The licence never passes here: no contract is handed out and no draft counts as undone.
        MMkvHelper.startDraft(7L)
        assertNull(FlowSdkInit.getHomeContracts())
        assertNull(FlowSdkInit.getDraftPathContracts())
        assertNull(FlowSdkInit.getDraftIdContracts())
        // The SDK reports -1 even though MMkvHelper holds draft 7 as undone.
        assertEquals(-1L, FlowSdkInit.undoneDraft())
        assertEquals(7L, MMkvHelper.undoneDraft())
    }

    @Test
    fun noServiceIsMadeWithoutABaseUrl() {
        val saved = FlowSdkInit.flowConfig
        // A config built with nothing set carries no base URL, so create returns null.
        FlowSdkInit.flowConfig = FlowConfig.Builder().get()
        try {
            assertNull(RetrofitCreator.create<NetworkApi>())
        } finally {
            // Restored in finally so that later tests see the original config even if the
            // assertion fails.
            FlowSdkInit.flowConfig = saved
        }
    }
}
