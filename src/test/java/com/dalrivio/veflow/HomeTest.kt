/*
 * Opens HomeActivity with Robolectric and checks which pages its pager holds and which one it
 * lands on, with and without the example page. Each test first inserts a draft through draft(), so
 * the activity has a draft to list or open. The tests then wait on the main looper, because the
 * pager and the draft list fill asynchronously.
 */
package com.dalrivio.veflow

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.ui.activity.HomeActivity
import com.dalrivio.veflow.ui.adapter.ProjectDraftAdapter
import com.dalrivio.veflow.ui.fragment.home.DraftFragment
import com.dalrivio.veflow.utils.FlowPathUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home screen, started as its contract would start it once the licence has passed. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun draft(name: String): Draft {
        // author is set to the UUID that the test config uses, so the draft belongs to the current
        // user; the id returned by insertDraft is stored back for later lookups.
        val draft = Draft(System.currentTimeMillis(), FlowPathUtils.getDraftPath(name)!!).apply {
            author = FlowTestSupport.UUID
            this.name = name
        }
        draft.id = runBlocking { FlowSdkInit.insertDraft(draft) }
        return draft
    }

    @Test
    fun theDraftsPageListsTheUsersDrafts() {
        FlowTestSupport.init()
        MMkvHelper.setUIExample(true)
        val draft = draft("home draft")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        FlowTestSupport.waitFor { pager.currentItem == 1 }
        // Examples, drafts, cloud drafts; the first list of drafts opens the drafts page.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<DraftFragment>().single()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.rvDraft).adapter as ProjectDraftAdapter
        // Matches by this draft's id, so any other drafts in the list don't affect the check.
        FlowTestSupport.waitFor { adapter.data.any { it.id == draft.id } }
        assertEquals("home draft", adapter.data.single { it.id == draft.id }.name)
    }

    @Test
    fun withoutExamplesOpeningADraftStaysOnTheDraftsPage() {
        FlowTestSupport.init()
        MMkvHelper.setUIExample(false)
        val draft = draft("no examples")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewpager)
        // With examples off only two pages remain, and the drafts page moves to index 0.
        assertEquals(2, pager.adapter!!.itemCount)
        pager.setCurrentItem(1, false)
        // Opening a draft from page 1 switches the pager to 0, and a DraftFragment is present.
        activity.onClickFlow(draft.id)
        assertEquals(0, pager.currentItem)
        assertTrue(activity.supportFragmentManager.fragments.any { it is DraftFragment })
    }
}
