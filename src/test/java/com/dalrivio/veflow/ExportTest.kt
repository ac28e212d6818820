/*
 * Calls FlowSdkInit.exportDraft on a fresh picture draft with an activity built by Robolectric,
 * then checks which callback ran. Under the licence in use, the export must end in onFail with a
 * message that contains the flow_export_failed string. onSuccess must never run.
 */
package com.dalrivio.veflow

import android.app.Activity
import com.dalrivio.veflow.entry.FlowSdkExportCallBack
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.viewmodel.FlowViewModel
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExportTest {

    @Test
    fun anExportReachesTheSdkAndIsRefusedByTheLicence() {
        FlowTestSupport.init()
        val model = FlowViewModel()
        model.setMediaPath(FlowTestSupport.picture("sky.jpg"))
        FlowTestSupport.waitFor { model.shortVideo.draft.id > 0 }
        // exportDraft takes an Activity; a plain one, built and set up, serves.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var success: String? = null
        var failure: String? = null
        FlowTestSupport.background {
            FlowSdkInit.exportDraft(activity, model.shortVideo.draft, false, object : FlowSdkExportCallBack {
                override fun onSuccess(path: String) { success = path }
                override fun onFail(msg: String) { failure = msg }
            })
        }
        assertNull(success)
        // failure is also the assertion message, so a wrong text shows in the report; the !! fails
        // the test if neither callback ran.
        assertTrue(failure, failure!!.contains(activity.getString(R.string.flow_export_failed)))
    }
}
