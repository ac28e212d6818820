/*
 * Holds the flow draft list state: draftLiveData re-queries FlowSdkInit.getAllDraft each time
 * _draft receives a value, and freshDraft posts the same "0" again to force that reload. Delete
 * and update run as coroutines on viewModelScope, and a plain list copy is kept alongside for
 * callers.
 */
package com.lannovo.demo.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alvaza.base.lib.utils.FileUtils
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FlowDraftViewModel : ViewModel() {
    private val _draftList = ArrayList<Draft>()
    private val _draft = MutableLiveData("0")
    val draftLiveData: LiveData<List<Draft>> = Transformations.switchMap(_draft) {
        FlowSdkInit.getAllDraft()
    }
    var currentDraft = MutableLiveData<Draft>()

    fun setCurrent(info: Draft?) {
        currentDraft.postValue(info)
    }

    /**删除草稿
     * @param info 草稿对象
     */
    fun deleteDraft(info: Draft) {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits 500 ms, then removes the database record before the draft's local folder.
            delay(500)
            FlowSdkInit.deleteDraft(info)
            FileUtils.deleteAll(info.localpath)
        }
    }

    /**更新草稿
     * @param info 草稿对象
     */
    fun updateDraft(info: Draft) {
        viewModelScope.launch { FlowSdkInit.updateDraft(info) }
    }

    /**刷新草稿
     */
    fun freshDraft() {
        _draft.postValue("0")
    }

    /**设置草稿列表
     * @param list 草稿列表
     */
    fun setDraftList(list: List<Draft>) {
        _draftList.clear()
        _draftList.addAll(list)
    }

    /**获取草稿列表
     * @return 草稿列表
     */
    fun getDraftList(): MutableList<Draft> {
        // Returns the backing list itself, so caller edits change it and setDraftList clears it in
        // place.
        return _draftList
    }
}
