/*
 * Checks the category catalogue end to end: the first sort from StickerViewModel is handed to
 * CategoryDataViewModel, whose items must all belong to that sort and point at http files, and
 * CategorySource answers direct lookups. Failures must arrive as failed results, not thrown
 * exceptions, both for an unknown sort type and for a view model that was given no sort.
 */
package com.dalrivio.veflow

import com.dalrivio.veflow.viewmodel.CategoryDataViewModel
import com.dalrivio.veflow.viewmodel.StickerViewModel
import com.dalrivio.veflow.viewmodel.source.CategorySource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @Test
    fun catalogueSortsAndTheirResourcesComeFromTheResourceServer() {
        FlowTestSupport.init()
        val stickers = StickerViewModel()
        val sorts = FlowTestSupport.first(stickers.sortLiveData).getOrThrow()
        val sort = sorts.first()
        assertEquals("collage_pe", sort.type)
        val category = CategoryDataViewModel()
        // init must come before refreshCategoryData, so the refresh has a sort to query.
        category.init(sort)
        category.refreshCategoryData()
        val items = FlowTestSupport.first(category.getDataLiveData()).getOrThrow()
        assertTrue(items.isNotEmpty())
        // Every item must carry the picked sort's id and a remote file, so items from another sort
        // or with a local path fail here.
        assertTrue(items.all { it.networkData.sort == sort.id && it.networkData.file.startsWith("http") })
        val examples = FlowTestSupport.first(CategorySource.getData("flow_model_list")).getOrThrow()
        assertTrue(examples.isNotEmpty())
    }

    @Test
    fun aRefusedOrMissingCatalogueIsAFailure() {
        FlowTestSupport.init()
        assertTrue(FlowTestSupport.first(CategorySource.getSortData("no_such_type", "0")).isFailure)
        val category = CategoryDataViewModel()
        // A null sort is accepted by init; the failure only shows after the refresh, as a failed
        // result whose message is "sort is none".
        category.init(null)
        category.refreshCategoryData()
        assertEquals("sort is none", FlowTestSupport.first(category.getDataLiveData()).exceptionOrNull()!!.message)
    }
}
