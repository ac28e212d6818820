/*
 * Runs one draft through the cloud cycle with UploadDraftHelper and the draft source. The first
 * upload gives the draft a cloud id and a cloud time. An update keeps that id while the listed
 * title changes. Deleting on the cloud leaves the local database row with its cloudId. The same
 * Draft object is reused throughout, so each step depends on the state the step before left on it.
 */
package com.dalrivio.veflow

import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.type.UploadStatue
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.UploadDraftHelper
import com.dalrivio.veflow.viewmodel.FlowViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudDraftTest {

    @Test
    fun aDraftIsUploadedListedUpdatedAndDeleted() {
        val app = FlowTestSupport.init()
        val model = FlowViewModel()
        model.setMediaPath(FlowTestSupport.picture("flower.jpg"))
        // The draft has a database id only after the view model has saved it in the background, so
        // the upload waits for id > 0.
        FlowTestSupport.waitFor { model.shortVideo.draft.id > 0 }
        val draft = model.shortVideo.draft
        val source = FlowSdkInit.draftSource

        val helper = UploadDraftHelper(app)
        helper.startUpload(mutableListOf(BackupInfo(draft).apply { uploadStatue = UploadStatue.WAIT }))
        // Waits for both the cloud id and progress going back to null, so the next steps start
        // only after the helper has finished.
        FlowTestSupport.waitFor { draft.cloudId != null && helper.progress.value == null }
        val ubid = draft.cloudId
        assertNotNull(ubid)
        assertTrue(draft.cloudTime > 0)
        val listed = FlowTestSupport.first(source.getCloudDraft(FlowTestSupport.UUID)).getOrThrow()
        assertEquals(draft.name, listed.single { it.cloudDraft.ubid == ubid }.cloudDraft.title)

        draft.name = "updated"
        // update = true makes this pass update the existing cloud draft; the unchanged cloudId
        // checked next shows it was not uploaded as a new one.
        val update = BackupInfo(draft).apply { this.update = true; uploadStatue = UploadStatue.WAIT }
        helper.startUpload(mutableListOf(update))
        FlowTestSupport.waitFor { update.uploadStatue == UploadStatue.SUCCESS }
        assertEquals(ubid, draft.cloudId)
        val relisted = FlowTestSupport.first(source.getCloudDraft(FlowTestSupport.UUID)).getOrThrow()
        assertEquals("updated", relisted.single { it.cloudDraft.ubid == ubid }.cloudDraft.title)

        assertTrue(FlowTestSupport.first(source.deleteCloudDraft(FlowTestSupport.UUID, ubid!!)).isSuccess)
        val after = FlowTestSupport.first(source.getCloudDraft(FlowTestSupport.UUID)).getOrThrow()
        assertTrue(after.none { it.cloudDraft.ubid == ubid })
        // Deleting the cloud copy must not clear the local row's cloudId.
        runBlocking(Dispatchers.IO) { assertEquals(ubid, FlowSdkInit.dataBase.getDraftDao().queryDraftInfo(draft.id)!!.cloudId) }
    }
}
