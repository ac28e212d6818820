/*
 * Holds state for the draft backup screen: local drafts per uuid, a pending upload queue with
 * progress signals, and cloud drafts. Local and cloud lists load reactively, because refresh or
 * freshCloud pushes a uuid into a trigger LiveData and switchMap swaps to the matching DraftSource
 * query. The plain lists are caches that the caller fills from those results and reads back.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.BackupInfo
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.viewmodel.source.DraftSource
import kotlin.Result

class BackupViewModel : ViewModel() {

    private var mDraftSource: DraftSource = FlowSdkInit.draftSource

    suspend fun insertDraft(info: ProjectDraft): Long {
        return mDraftSource.insertDraft(info)
    }

    /**
     * Trigger for the local draft query; it starts at "0", which stays the key until refresh
     * supplies the configured uuid.
     */
    private val _backupLiveData = MutableLiveData("0")
    private val _dataList = arrayListOf<BackupInfo>()

    fun addDataList(list: List<BackupInfo>) {
        _dataList.clear()
        _dataList.addAll(list)
    }

    fun getDataList(): MutableList<BackupInfo> {
        return _dataList
    }

    private val _dataLiveData: LiveData<List<Draft>> = Transformations.switchMap(_backupLiveData) {
        FlowSdkInit.draftSource.getAllDraft(it)
    }

    fun getDataLiveData(): LiveData<List<Draft>> {
        return _dataLiveData
    }

    //刷新草稿 表更新
    fun refresh() {
        // setValue must run on the main thread; each call re-runs getAllDraft with that uuid.
        _backupLiveData.value = FlowSdkInit.flowConfig.uuid
    }

    /**
     * 上传相关
     */
    private val _uploadList = mutableListOf<BackupInfo>()

    val uploadLiveData = MutableLiveData(true)
    val uploadProgressLiveData = MutableLiveData<BackupInfo?>(null)
    /**
     * Appends only items not already queued, judged by BackupInfo equality, so repeated calls keep
     * the first order with no duplicates.
     */
    fun setUploadList(list: List<BackupInfo>) {
        list.forEach {
            if (!_uploadList.contains(it)) {
                _uploadList.add(it)
            }
        }
    }

    fun getUploadList(): MutableList<BackupInfo> {
        return _uploadList
    }

    fun startUpload() {
        uploadLiveData.postValue(true)
    }

    fun deleteUpload(info: BackupInfo) {
        _uploadList.remove(info)
    }

    /**
     * Posting null, the default, sends observers an empty progress value.
     */
    fun refreshProgress(info: BackupInfo? = null) {
        uploadProgressLiveData.postValue(info)
    }

    /**
     * Matches by draft id, not by BackupInfo equality, so a draft queued under a different
     * BackupInfo is still refused.
     */
    fun isCanUpload(draft: Draft): Boolean {
        _uploadList.forEach {
            if (draft.id == it.draft.id) {
                return false
            }
        }
        return true
    }

    /**
     * 云草稿
     */
    private val _cloudDraftList = arrayListOf<DraftCloudInfo>()

    private val _cloudDraft = MutableLiveData("0")
    private val _cloudDraftLiveData: LiveData<Result<List<DraftCloudInfo>>> = Transformations.switchMap(_cloudDraft) {
        mDraftSource.getCloudDraft(it)
    }

    fun getCloudDraftLiveData(): LiveData<Result<List<DraftCloudInfo>>> {
        return _cloudDraftLiveData
    }

    /**
     * postValue can be called off the main thread; the new uuid switches the cloud query to
     * getCloudDraft for it.
     */
    fun freshCloud(uuid: String) {
        _cloudDraft.postValue(uuid)
    }

    fun deleteCloudDraft(uuid: String, ubid: String): LiveData<Result<String>> {
        return mDraftSource.deleteCloudDraft(uuid, ubid)
    }

    fun setCloudDraftList(list: List<DraftCloudInfo>) {
        _cloudDraftList.clear()
        _cloudDraftList.addAll(list)
    }

    fun getCloudDraftList(): MutableList<DraftCloudInfo> = _cloudDraftList
}
