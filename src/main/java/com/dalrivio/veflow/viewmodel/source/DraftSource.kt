/*
 * Wraps the draft table of AppDatabase and the cloud draft calls of DraftRepository for view
 * models. Local inserts switch to Dispatchers.IO, while updates and deletes run in the caller's
 * context inside coroutineScope. Each cloud call goes through fire, which runs its block on IO
 * inside a liveData builder and emits one Result. A nonzero response code or a thrown Exception
 * becomes a failure. saveDraft moves resources and writes the draft JSON before it updates the
 * row.
 */
package com.dalrivio.veflow.viewmodel.source

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalrivio.common.download.DownloadStatue
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.info.DraftCloudInfo
import com.dalrivio.veflow.db.AppDatabase
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.repository.DraftRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import kotlin.coroutines.CoroutineContext

/**
 * des:草稿本地数据源
 */
class DraftSource(private val dataBase: AppDatabase) {

    /**
     * Stores only the Draft entity carried by the ProjectDraft, not its other editing data.
     */
    suspend fun insertDraft(info: ProjectDraft) = withContext(Dispatchers.IO) {
        dataBase.getDraftDao().insert(info.draft)
    }

    suspend fun insertDraft(info: Draft) = withContext(Dispatchers.IO) {
        dataBase.getDraftDao().insert(info)
    }

    suspend fun updateDraft(info: ProjectDraft?) {
        // A null draft returns early and leaves the database untouched.
        info ?: return
        coroutineScope {
            dataBase.getDraftDao().update(info.draft)
        }
    }

    suspend fun updateDraft(draft: Draft) {
        coroutineScope {
            dataBase.getDraftDao().update(draft)
        }
    }

    suspend fun deleteDraft(draft: Draft) {
        coroutineScope {
            dataBase.getDraftDao().deleteMusic(draft)
        }
    }

    fun getDraftId(id: Long) = dataBase.getDraftDao().getDraftInfo(id)

    fun getAllDraft(author: String) = dataBase.getDraftDao().getDraftAll(author)

    /**
     * Persists a draft in three ordered steps: optional resource move, JSON write, then row
     * update, so the row is only touched after the JSON is saved.
     */
    suspend fun saveDraft(info: ProjectDraft, updateTime: Boolean = true, exit: Boolean = false) {

        // Drafts whose createTime is zero or negative are not saved at all, including no JSON
        // write.
        if (info.draft.createTime <= 0)
            return

        //最后修改时间
        if (updateTime)
            info.draft.updateTime = System.currentTimeMillis()

        // Only on exit are the liquify and mosaic resources moved into the draft's localpath, so
        // the JSON written next already reflects their new location.
        if (exit) {
            //剪辑的过程之中。需要缓存的数据
            info.filterLiquifyInfo.moveResource(info.draft.localpath)
            for (mosaicInfo in info.mosaicList)
                mosaicInfo.moveResource(info.draft.localpath)
        }

        info.saveDraftJson()

        updateDraft(info)
    }

    /**
     * 获取云草稿
     */
    fun getCloudDraft(uuid: String): LiveData<Result<List<DraftCloudInfo>>> {
        val data: LiveData<Result<List<DraftCloudInfo>>> = fire(Dispatchers.IO) {

            val draft = DraftRepository.getCloudDraft(uuid)
            if (draft.code == 0) {
                val dataList = arrayListOf<DraftCloudInfo>()

                draft.draftList.forEach {
                    // updatetime is overwritten with createtime, so the download path and the sort
                    // key both use creation time; for file "a" created at 100 the path comes from
                    // getDownPath("a100").
                    it.updatetime = it.createtime
                    val info = DraftCloudInfo(it)

                    info.downPath = FlowPathUtils.getDownPath(it.file + it.updatetime)
                    // Marks a draft as already downloaded when FlowPathUtils reports the file at
                    // downPath exists, otherwise as not downloaded.
                    info.downStatue = if (FlowPathUtils.isDownload(info.downPath))
                        DownloadStatue.DOWN_SUCCESS
                    else
                        DownloadStatue.DOWN_NONE

                    dataList.add(info)
                }

                // Sorts newest first by the overwritten updatetime; empty or single-item lists
                // skip the sort.
                if (dataList.size > 1) {
                    dataList.sortByDescending { it.cloudDraft.updatetime }
                }

                Result.success(dataList)
            } else {
                // Failures carry the server code and msg in the exception message for the
                // observer.
                Result.failure(RuntimeException("response status is ${draft.code} and ${draft.msg}"))
            }
        }
        return data
    }

    /**
     * 删除云草稿
     */
    fun deleteCloudDraft(uuid: String, ubid: String): LiveData<Result<String>> {
        val data: LiveData<Result<String>> = fire(Dispatchers.IO) {
            val draft = DraftRepository.deleteCloudDraft(uuid, ubid)
            if (draft.code == 0) {
                Result.success(draft.msg)
            } else {
                Result.failure(RuntimeException("response status is ${draft.code} and ${draft.msg}"))
            }
        }
        return data
    }


    /**
     * 云端同步草稿
     */
    fun updateCloudDraft(
        uuid: String,
        ubid: String,
        duration: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ): LiveData<Result<String>> {

        val data: LiveData<Result<String>> = fire(Dispatchers.IO) {
            val draft = DraftRepository.updateCloudDraft(uuid, ubid, duration, name, zipName, cover)
            if (draft.code == 0) {
                Result.success(draft.msg)
            } else {
                Result.failure(RuntimeException("response status is ${draft.code} and ${draft.msg}"))
            }
        }
        return data
    }


    fun createCloudDraft(
        uuid: String,
        duration: Float,
        name: String,
        zipName: RequestBody,
        cover: RequestBody
    ): LiveData<Result<String>> {

        val data: LiveData<Result<String>> = fire(Dispatchers.IO) {
            val draft = DraftRepository.createCloudDraft(uuid, duration, name, zipName, cover)
            if (draft.code == 0) {
                // Creation yields the new draft's ubid from the response data, whereas update and
                // delete yield the server msg.
                Result.success(draft.data.ubid)
            } else {
                Result.failure(RuntimeException("response status is ${draft.code} and ${draft.msg}"))
            }
        }
        return data
    }


    /**
     * Runs block inside a liveData builder on the given context and emits exactly one Result; any
     * Exception thrown by block is caught and emitted as a failure instead of crashing the
     * observer.
     */
    private fun <T> fire(
        content: CoroutineContext,
        block: suspend () -> Result<T>
    ): LiveData<Result<T>> {
        return liveData(content) {
            val result = try {
                block.invoke()
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }
}
