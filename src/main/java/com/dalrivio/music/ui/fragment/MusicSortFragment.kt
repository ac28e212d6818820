/*
 * Shows a list of Sort entries, passed in through the fragment arguments, as a three-column
 * vertical grid. Tapping a cell sends that Sort to the activity-scoped MusicViewModel through
 * refreshCategory, so the item list itself never changes here.
 */
package com.dalrivio.music.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalrivio.common.base.BaseFragment
import com.dalrivio.common.helper.bindArgument
import com.dalrivio.common.helper.init
import com.dalrivio.music.R
import com.dalrivio.music.bean.Sort
import com.dalrivio.music.ui.adapter.MusicSortAdapter
import com.dalrivio.music.viewmodel.MusicViewModel

/**
 * 描述: 音乐分类列表
 */
class MusicSortFragment : BaseFragment() {

    companion object {
        private const val PARAM_DATA = "param_data"

        @JvmStatic
        fun newInstance(sortList: ArrayList<Sort>): MusicSortFragment = MusicSortFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(PARAM_DATA, sortList)
            }
        }
    }

    /**
     * Scoped to the activity, so every fragment of that activity asking for MusicViewModel shares
     * this instance and sees the category change.
     */
    private val mViewModel by lazy {
       ViewModelProvider(requireActivity()).get(MusicViewModel::class.java)
    }
    /**
     * An empty list is passed as the default value, so the grid simply shows nothing when no list
     * was given.
     */
    private val mSortList by bindArgument<List<Sort>>(PARAM_DATA, arrayListOf())
    private lateinit var mSortAdapter: MusicSortAdapter

    override fun getLayoutId() = R.layout.music_fragment_music_sort

    override fun init() {
        initSort()
    }

    private fun initSort() {
        mSortAdapter = MusicSortAdapter(mSortList)
        requireView().findViewById<RecyclerView>(R.id.rvSort).init(mSortAdapter,
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false))

        // Attached to the same RecyclerView as the grid, so scrolling settles on a snapped
        // position instead of stopping anywhere.
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.rvSort))
        mSortAdapter.setOnItemClickListener { _, _, position ->
            mViewModel.refreshCategory(mSortAdapter.getItem(position) as Sort)
        }
    }
}
