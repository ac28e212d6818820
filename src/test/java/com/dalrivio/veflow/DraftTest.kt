/*
 * Covers local drafts. A picture becomes a draft through FlowViewModel, is saved with music and a
 * flow track, and is read back from config.json. A draft is inserted, renamed and deleted through
 * FlowSdkInit, and its folder and row are then gone. A draft is backed up to a zip and restored
 * under a new cloud id. Two data classes are checked for their template handling. Reloading always
 * follows the same order: the DAO row is wrapped in ProjectDraft, then recoverDraftJson fills it
 * from the saved JSON.
 */
package com.dalrivio.veflow

import android.graphics.PointF
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.Sort
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.FlowViewModel
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftTest {

    @Test
    fun aDraftFromAPictureIsSavedAndReloaded() {
        FlowTestSupport.init()
        val picture = FlowTestSupport.picture()
        val model = FlowViewModel()
        model.setMediaPath(picture)
        // The view model saves the new draft in the background; an id above 0 means the row
        // exists.
        FlowTestSupport.waitFor { model.shortVideo.draft.id > 0 }
        val project = model.shortVideo
        assertEquals(FlowTestSupport.UUID, project.draft.author)
        assertTrue(File(project.draft.localpath, "cover.jpg").exists())

        // The music and the track are only added in memory; saveDraft must run before config.json
        // is read, or they would be missing from it.
        project.musicList.add(MusicInfo(Sort("m1"), NetworkData("Morning", "m101", "music/tone-a.mp3")))
        project.trackInfo.add(TrackInfo().apply {
            type = FlowPathView.FlowMode.SPORTS
            speed = 0.5f
            pointFList.add(PointF(0.1f, 0.2f))
            pointFList.add(PointF(0.3f, 0.4f))
        })
        runBlocking(Dispatchers.IO) { FlowSdkInit.draftSource.saveDraft(project) }
        val config = JSONObject(File(project.draft.localpath, "config.json").readText())
        assertEquals(ProjectDraft.VERSION, config.getString("ver"))

        // A ProjectDraft built from the row holds nothing more than the row until recoverDraftJson
        // runs, so the checks below test what survived the JSON round trip.
        val reloaded = ProjectDraft(runBlocking(Dispatchers.IO) { FlowSdkInit.dataBase.getDraftDao().queryDraftInfo(project.draft.id)!! })
        runBlocking { reloaded.recoverDraftJson() }
        assertEquals(picture, reloaded.mediaInfo.getMediaObject()!!.mediaPath)
        assertEquals(project.asp, reloaded.asp)
        assertEquals("m101", reloaded.musicList.single().networkData.id)
        val track = reloaded.trackInfo.single()
        assertEquals(FlowPathView.FlowMode.SPORTS, track.type)
        // The second point's x, 0.3f, shows that both points came back in their order.
        assertEquals(0.3f, track.pointFList[1].x)
    }

    @Test
    fun draftsAreListedRenamedAndDeleted() {
        FlowTestSupport.init()
        val path = FlowPathUtils.getDraftPath("list")!!
        val draft = Draft(2000L, path).apply { author = FlowTestSupport.UUID }
        // insertDraft returns the new row id. It is written back to the draft, so the later update
        // and delete address the same row.
        draft.id = runBlocking { FlowSdkInit.insertDraft(draft) }
        assertTrue(FlowTestSupport.first(FlowSdkInit.getAllDraft()).any { it.id == draft.id })

        draft.name = "renamed"
        runBlocking { FlowSdkInit.updateDraft(draft) }
        assertEquals("renamed", FlowTestSupport.first(FlowSdkInit.getAllDraft()).first { it.id == draft.id }.name)

        runBlocking { FlowSdkInit.deleteDraft(draft) }
        assertFalse(FlowTestSupport.first(FlowSdkInit.getAllDraft()).any { it.id == draft.id })
        // deleteDraft removes the draft folder as well as the row.
        assertFalse(File(path).exists())
        assertNull(runBlocking(Dispatchers.IO) { FlowSdkInit.dataBase.getDraftDao().queryDraftInfo(draft.id) })
    }

    @Test
    fun aDraftIsBackedUpToAZipAndRestored() {
        FlowTestSupport.init()
        val model = FlowViewModel()
        model.setMediaPath(FlowTestSupport.picture("city.jpg"))
        FlowTestSupport.waitFor { model.shortVideo.draft.id > 0 }
        val draft = model.shortVideo.draft
        var failure: String? = null
        var zip: String? = null
        var cover: String? = null
        // The success callback fills zip and cover, the failure callback fills failure; failure is
        // checked to be null before the paths are used.
        FlowTestSupport.background { FlowSdkInit.backupDraft(draft, { z, c -> zip = z; cover = c }, { failure = it }) }
        assertNull(failure)
        assertTrue(File(zip!!).length() > 0)
        assertTrue(File(cover!!).exists())

        var restored = 0L
        // draftParsing makes a new draft named "copy" with cloud id "ubid-1" from the zip and
        // hands the new row id to the success callback.
        FlowTestSupport.background { FlowSdkInit.draftParsing("copy", 3000L, zip!!, "ubid-1", { restored = it }, { failure = it }) }
        assertNull(failure)
        val copy = runBlocking(Dispatchers.IO) { FlowSdkInit.dataBase.getDraftDao().queryDraftInfo(restored)!! }
        assertEquals("ubid-1", copy.cloudId)
        assertEquals(FlowTestSupport.UUID, copy.author)
        val project = ProjectDraft(copy)
        runBlocking { project.recoverDraftJson() }
        // The restored project's media path must name a file that exists.
        assertTrue(File(project.mediaInfo.getMediaObject()!!.mediaPath).exists())
    }

    @Test
    fun aCollageWhosePictureNameHasNoDotIsMovedIntoATemplate() {
        FlowTestSupport.init()
        // The picture is copied to "lake", a name with no dot, next to the original.
        val picture = File(FlowTestSupport.picture()).let { src -> File(src.parentFile, "lake").also { src.copyTo(it, true) } }
        val collage = CollageInfo(picture.absolutePath)
        val root = FlowPathUtils.getDraftPath("collage-template")!!
        File(root, "Media").mkdirs()
        assertTrue(collage.moveFile(root, "Media"))
        // The template's "path" is resolved against the draft root, so it is a path relative to
        // that root.
        assertTrue(File(root, collage.toTemplateJson()!!.getString("path")).exists())
    }

    @Test
    fun aTemplateToningWithoutSomeKeysKeepsTheNeutralValues() {
        FlowTestSupport.init()
        // Only brightness is given; the missing keys keep contrast at 1 and the vignette id at -1.
        val toning = ToningInfo.readTemplateJson(JSONObject("""{"brightness": 0.2}"""))
        assertEquals(1f, toning.contrastValue)
        assertEquals(-1, toning.vignetteId)
        // An empty JSON object yields a toning that reports itself as not modified.
        assertFalse(ToningInfo.readTemplateJson(JSONObject()).isModified())
    }
}
