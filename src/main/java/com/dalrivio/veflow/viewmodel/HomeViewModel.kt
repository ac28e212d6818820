/*
 * Holds the home screen's drafts and examples. Two trigger LiveData values feed switchMap chains
 * that query DraftSource and CategorySource again whenever a refresh posts to them. Draft deletes
 * and updates run on the IO dispatcher. Plain ArrayList caches, filled only by setDraftList and
 * setExampleList, keep the lists the caller passed in. updateCloud reads the draft cache, so it
 * must be filled first.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.bean.data.CategoryInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.viewmodel.source.DraftSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.Result

class HomeViewModel : ViewModel() {
    private var mDraftSource: DraftSource = FlowSdkInit.draftSource

    var currentDraft: MutableLiveData<Draft> = MutableLiveData()

    private val _draft: MutableLiveData<String> = MutableLiveData("0")
    private val _draftList: ArrayList<Draft> = ArrayList()
    /**
     * Posting any value to _draft, even the same "0" again, makes switchMap call getAllDraft once
     * more with the current uuid.
     */
    val draftLiveData: LiveData<List<Draft>> = Transformations.switchMap(_draft) {
        mDraftSource.getAllDraft(FlowSdkInit.flowConfig.uuid)
    }

    private val minVerExample: MutableLiveData<String> = MutableLiveData("0")
    private val _exampleList: ArrayList<CategoryInfo> = ArrayList()
    private val _exampleLiveData: LiveData<Result<List<CategoryInfo>>> =
        Transformations.switchMap(minVerExample, HomeExampleMapper)


    /**
     * postValue sets the value later on the main thread, so reading currentDraft right after this
     * call can still return the old draft.
     */
    fun setCurrent(info: Draft?) {
        currentDraft.postValue(info)
    }

    /**
     * Waits 500 ms, then removes the database record, then deletes the files under the draft's
     * localpath.
     */
    fun deleteDraft(info: Draft) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            mDraftSource.deleteDraft(info)
            FileUtils.deleteAll(info.localpath)
        }
    }

    /**
     * 删除草稿
     */
    fun deleteDraftList(infoList: List<Draft>) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            infoList.forEach { info ->
                mDraftSource.deleteDraft(info)
                FileUtils.deleteAll(info.localpath)
            }
        }
    }

    fun updateDraft(info: Draft) {
        viewModelScope.launch(Dispatchers.IO) {
            mDraftSource.updateDraft(info)
        }
    }

    /**
     * Clears the cloudId of each cached draft whose id matches no ubid in list. For example,
     * cached ids a and b with ubids [a] clears only b. Each write goes through updateDraft's own
     * IO coroutine, so freshDraft does not wait for those writes to finish.
     */
    fun updateCloud(list: List<DraftCloudInfo>) {
        viewModelScope.launch {
            _draftList.forEach { info ->
                if (info.cloudId != null) {
                    var isEqual = false
                    for (item in list) {
                        val ubid = item.cloudDraft.ubid
                        if (ubid == info.cloudId) {
                            isEqual = true
                            break
                        }
                    }
                    if (!isEqual) {
                        info.cloudId = null
                        updateDraft(info)
                    }
                }
            }
            freshDraft()
        }
    }

    /**
     * 刷新草稿
     */
    fun freshDraft() {
        _draft.postValue("0")
    }

    fun setDraftList(list: List<Draft>) {
        _draftList.clear()
        _draftList.addAll(list)
    }

    /**
     * Returns the cache itself, not a copy, so changes made by the caller alter what updateCloud
     * checks.
     */
    fun getDraftList(): MutableList<Draft> {
        return _draftList
    }

    val example: LiveData<Result<List<CategoryInfo>>> by lazy {
        _exampleLiveData
    }

    /**
     * 刷新示例
     */
    fun freshExample() {
        minVerExample.postValue("0")
    }

    fun setExampleList(list: List<CategoryInfo>) {
        _exampleList.clear()
        _exampleList.addAll(list)
    }

    fun getExampleList(): MutableList<CategoryInfo> {
        return _exampleList
    }

}
