/*
 * Holds the project being edited and builds it on the IO dispatcher, either from a stored Draft or
 * from a new media file. Progress reaches the UI through one status LiveData. Saves and
 * exit/export writes go through DraftSource while holding a Mutex. The undo and reduction loops
 * hold the same Mutex, so project fields are not swapped while a save runs. Undo and reduction
 * swap one part of the current ProjectDraft with a recorded snapshot and return the replaced state
 * to UndoHelper for the opposite direction. onFirst runs once a project is in place: it posts
 * ProjectDraftFirst and calls MMkvHelper.startDraft with the draft id.
 */
package com.dalrivio.veflow.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.MediaObject
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.info.EffectUndo
import com.dalrivio.veflow.bean.info.FilterLiquifyUndo
import com.dalrivio.veflow.bean.info.FilterUndo
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.bean.info.MediaUndo
import com.dalrivio.veflow.bean.info.MusicUndo
import com.dalrivio.veflow.bean.info.StickerUndo
import com.dalrivio.veflow.bean.info.SubtitleExtUndo
import com.dalrivio.veflow.bean.info.SubtitleUndo
import com.dalrivio.veflow.bean.info.ToningUndo
import com.dalrivio.veflow.bean.info.UndoInfo
import com.dalrivio.veflow.bean.type.ProjectDraftBuild
import com.dalrivio.veflow.bean.type.ProjectDraftError
import com.dalrivio.veflow.bean.type.ProjectDraftExit
import com.dalrivio.veflow.bean.type.ProjectDraftExport
import com.dalrivio.veflow.bean.type.ProjectDraftFirst
import com.dalrivio.veflow.bean.type.ProjectDraftStatue
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.MMkvHelper
import com.dalrivio.veflow.helper.UndoHelper
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.viewmodel.source.DraftSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

class FlowViewModel : ViewModel() {

    /**
     * Keeps the undo and reduction records; undoLiveData, undoSize, reductionSize and historyList
     * below all read straight from it.
     */
    private val mUndoHelper = UndoHelper()

    /**
     * 草稿数据读写锁
     */
    private val mDraftLock = Mutex()

    /**
     * 草稿数据源
     */
    private val mDraftSource: DraftSource = FlowSdkInit.draftSource

    /**
     * 播放状态
     */
    val mPlayStatue = MutableLiveData<Boolean>()

    /**
     * 获取草稿
     */
    fun getDraftId(id: Long): LiveData<Draft> = mDraftSource.getDraftId(id)!!

    /**
     * 状态
     */
    private val _shortVideoStatue = MutableLiveData<ProjectDraftStatue>()

    /**
     * The getter exposes the mutable instance itself, so any holder can post a status as well as
     * observe it.
     */
    val shortVideoStatue: MutableLiveData<ProjectDraftStatue>
        get() = _shortVideoStatue

    /**
     * 导出/退出路径 null为退出
     */
    private var _exportPath: String? = null

    /**
     * Null means a plain exit. exitFlow assigns it before launching its save, so it already holds
     * the chosen path when Exit or Export is posted.
     */
    val exportPath: String?
        get() = _exportPath

    /**
     * 工程项目
     */
    private var _shortVideo = ProjectDraft(Draft(0, ""))

    /**
     * Returns whichever project is current, so a reference kept across setDraft or setMediaPath
     * still points to the earlier project.
     */
    val shortVideo: ProjectDraft
        get() = _shortVideo

    fun setDraft(draft: Draft) {
        // Returns without loading when the current draft's createTime is positive, so the project
        // is only replaced while that value is zero or below.
        if (_shortVideo.draft.createTime > 0) return
        viewModelScope.launch(Dispatchers.IO) {
            val data = ProjectDraft(draft)
            // Restores the JSON and then the registered items before assigning _shortVideo, so
            // readers never see a half-restored project.
            data.recoverDraftJson()
            data.restoreRegistered()
            _shortVideo = data
            onFirst()
        }
    }

    /**
     * 设置媒体
     */
    fun setMediaPath(path: String) {

        // Saves the outgoing project first; the new project replaces it only at the end of this
        // coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            //上一，保存数据
            mDraftSource.updateDraft(_shortVideo)
            //创建新草稿
            val stamp = System.currentTimeMillis()
            val localpath = FlowPathUtils.getDraftPath(stamp.toString())
            // Without a draft path, an error status is posted and the current project stays
            // unchanged.
            if (localpath == null) {
                onError("draft path is null")
                return@launch
            }
            val draft = Draft(stamp, localpath)
            draft.author = FlowSdkInit.flowConfig.uuid
            val project = ProjectDraft(draft)

            val media = MediaObject(path)
            media.setClearImageDefaultAnimation(true)
            // Builds a scene that holds only this media and attaches it to the new project's
            // mediaInfo.
            try {
                val mediaInfo = project.mediaInfo
                val scene = VirtualVideo.createScene()
                scene.addMedia(media)
                mediaInfo.scene = scene
            } catch (e: InvalidArgumentException) {
                onError(e.toString())
            }

            // The 1f factor makes this a float division: 1920x1080 gives about 1.78, where integer
            // division would give 1.
            project.asp = 1f * media.width / media.height
            // Writes the project JSON before the cover copy and the database insert.
            project.saveDraftJson()

            // 拷贝封面
            FileUtils.syncCopyFile(File(path), File(project.draft.localpath, "cover.jpg"), null)

            //保存草稿
            draft.id = mDraftSource.insertDraft(project)

            //变更为当前草稿
            _shortVideo = project
            // Runs after insertDraft has set draft.id, so MMkvHelper.startDraft receives the
            // inserted id.
            onFirst()
        }

    }

    /**
     * 退出，导出
     */
    fun exitFlow(path: String? = null) {
        // Assigned before the coroutine starts, so exportPath is readable while the save is still
        // running.
        _exportPath = path
        viewModelScope.launch(Dispatchers.IO) {
            mDraftLock.withLock {
                // Waits for any pending saveDraft or undo/reduction loop to release the lock
                // before writing.
                mDraftSource.saveDraft(_shortVideo, false, true)
            }
            MMkvHelper.endDraft()
            // Posted only after the save and MMkvHelper.endDraft, so observers see Exit or Export
            // once the data has been written.
            _shortVideoStatue.postValue(if (_exportPath == null) ProjectDraftExit else ProjectDraftExport)
        }
    }

    /**
     * 保持草稿
     */
    fun saveDraft(updateTime: Boolean = true) {
        // Each call launches its own coroutine. The Mutex makes them run one at a time, so two
        // saves of the same project never overlap.
        viewModelScope.launch(Dispatchers.IO) {
            mDraftLock.withLock {
                mDraftSource.saveDraft(_shortVideo, updateTime)
            }
        }
    }

    /**
     * 第一次，完成，开始保存草稿
     */
    private fun onFirst() {
        // Because postValue is used, several statuses posted before the main thread runs collapse
        // into the latest. This applies to onError and onRefresh too.
        _shortVideoStatue.postValue(ProjectDraftFirst)
        MMkvHelper.startDraft(_shortVideo.draft.id)
    }

    /**
     * 存在错误
     */
    fun onError(msg: String) {
        _shortVideoStatue.postValue(ProjectDraftError(msg))
    }

    /**
     * 刷新，根据多种因素，刷新状态
     * [type]类型,默认[ProjectDraftBuild]构建
     */
    fun onRefresh(type: ProjectDraftStatue = ProjectDraftBuild) {
        _shortVideoStatue.postValue(type)
    }

    /**
     * 修改数据
     * [info]
     * [saveStep] 是否保存历史记录
     * [saveToDraft] 保存数据到草稿
     */
    fun onModifyDraft(info: UndoInfo?, saveStep: Boolean = true, saveToDraft: Boolean = true) {
        // A null info does nothing, not even a save. Otherwise the step is recorded and saved
        // according to the two flags.
        info?.let {
            if (saveStep) mUndoHelper.saveStep(it, false)
            if (saveToDraft) saveDraft()
        }
    }

    /**
     * 上一个操作，删除数据
     */
    fun onDeleteStep() {
        mUndoHelper.deleteStep()
    }

    /**
     * 回退
     */
    val undoLiveData: MutableLiveData<String>
        get() = mUndoHelper.undoLiveData

    val undoSize: Int
        get() = mUndoHelper.undoSize

    val reductionSize: Int
        get() = mUndoHelper.reductionSize

    val historyList: List<HistoryInfo>
        get() = mUndoHelper.historyList

    /**
     * 添加历史记录
     */
    fun onClickAddUndo(num: Int, callBack: (name: String?) -> Unit) {
        // Applies up to num undo records. Each one goes through undoInfo(), which installs the
        // record and returns the replaced state. That state is stored as a reduction record.
        // Example: num = 3 with two records applies two steps, then the third lookup returns null
        // and resets name. The callback then gets null even though two steps changed the project.
        viewModelScope.launch {
            var name: String? = null
            mDraftLock.withLock {
                for (i in 0 until num) {
                    val undoInfo = mUndoHelper.onClickUndo()
                    if (undoInfo == null) {
                        // 记录不足时回调空名称
                        name = null
                        break
                    }
                    // For an UndoInfo type that undoInfo() does not handle, the project is
                    // unchanged and null is handed to saveReduction.
                    mUndoHelper.saveReduction(undoInfo(undoInfo))
                    name = undoInfo.name
                }
            }

            // Runs after the lock is released and posts ProjectDraftBuild so observers rebuild
            // from the changed project.
            onRefresh()
            callBack(name)
        }
    }

    /**
     * 添加还原记录
     */
    fun onClickReduction(num: Int, callBack: (name: String?) -> Unit) {
        // Mirrors onClickAddUndo in the other direction: each reduction record is applied and the
        // replaced state is saved back as an undo step.
        viewModelScope.launch {
            var name: String? = null
            mDraftLock.withLock {
                for (i in 0 until num) {
                    val undoInfo = mUndoHelper.onClickReduction()
                    if (undoInfo == null) {
                        // 记录不足时回调空名称
                        name = null
                        break
                    }
                    mUndoHelper.saveStep(undoInfo(undoInfo), true)
                    name = undoInfo.name
                }
            }

            onRefresh()
            callBack(name)
        }
    }

    /**
     * 将数据取出
     */
    private fun undoInfo(undoInfo: UndoInfo): UndoInfo? {
        // Each branch first copies the current state into a new record of the same type and name,
        // then installs the incoming record's state into the project. The copy is what gets
        // returned. Applying that copy later restores the state this call replaced.
        val item = shortVideo
        return when (undoInfo) {
            is MediaUndo -> {
                val uInfo = MediaUndo(undoInfo.name, item.mediaInfo.onCopy())
                item.mediaInfo = undoInfo.media
                uInfo
            }
            is EffectUndo -> {
                val list = mutableListOf<EffectInfo>()
                item.effectInfo?.let {
                    list.add(it.onCopy())
                }
                val uInfo = EffectUndo(undoInfo.name, list)
                val edList = undoInfo.effectList
                // The record list holds at most the one effect copied by this method. Only the
                // first entry is installed, and an empty list clears the effect.
                if (edList.size > 0) item.effectInfo = edList[0] else item.effectInfo = null
                uInfo
            }
            is FilterUndo -> {
                val list = mutableListOf<FilterInfo>()
                item.filterInfo?.let {
                    list.add(it.onCopy())
                }
                val uInfo = FilterUndo(undoInfo.name, list)
                val edList = undoInfo.filterList
                // Same rule as effects: the first filter is installed, and an empty list sets
                // filterInfo to null.
                if (edList.size > 0) item.filterInfo = edList[0] else item.filterInfo = null
                uInfo
            }
            is ToningUndo -> {
                val toning = item.toningInfo?.onCopy()
                val uInfo = ToningUndo(undoInfo.name, toning)
                // The toning value may be null on either side, and null is installed as is.
                item.toningInfo = undoInfo.toning
                uInfo
            }
            is StickerUndo -> {
                val list = mutableListOf<StickerInfo>()
                item.stickerList.let {
                    it.forEach { value ->
                        list.add(value.onCopy())
                    }
                }
                val uInfo = StickerUndo(undoInfo.name, list)
                val edList = undoInfo.stickerList
                // Clearing and refilling keeps the same list object, so other holders of
                // stickerList see the new contents.
                item.stickerList.clear()
                if (edList.size > 0) item.stickerList.addAll(edList)
                uInfo
            }
            is FilterLiquifyUndo -> {
                val filterLiquify = item.filterLiquifyInfo.onCopy()
                // The track list is kept with toList, which builds a new list holding the same
                // elements rather than onCopy copies.
                val uInfo = FilterLiquifyUndo(undoInfo.name, filterLiquify, item.trackInfo.toList())
                item.filterLiquifyInfo = undoInfo.liquify
                item.trackInfo.clear()
                item.trackInfo.addAll(undoInfo.track)
                uInfo
            }
            is SubtitleExtUndo -> {
                val list = mutableListOf<SubtitleExtInfo>()
                item.subtitleTemplateList.let {
                    it.forEach { value ->
                        list.add(value.onCopy())
                    }
                }
                val uInfo = SubtitleExtUndo(undoInfo.name, list)
                val edList = undoInfo.subtitleExtList
                // The subtitle template list is restored in place, the same way as stickers.
                item.subtitleTemplateList.clear()
                if (edList.size > 0) item.subtitleTemplateList.addAll(edList)
                uInfo
            }
            is SubtitleUndo -> {
                val list = mutableListOf<SubtitleInfo>()
                item.subtitleList.let {
                    it.forEach { value ->
                        list.add(value.onCopy())
                    }
                }
                val uInfo = SubtitleUndo(undoInfo.name, list)
                val edList = undoInfo.subtitleList
                item.subtitleList.clear()
                // Subtitles are replaced in place, so an empty record leaves the list empty.
                if (edList.size > 0) item.subtitleList.addAll(edList)
                uInfo
            }
            is MusicUndo -> {
                val list = mutableListOf<MusicInfo>()
                item.musicList.let {
                    it.forEach { value ->
                        list.add(value.onCopy())
                    }
                }
                val uInfo = MusicUndo(undoInfo.name, list)
                val edList = undoInfo.musicList
                // Music is replaced in place, so an empty record leaves the list empty.
                item.musicList.clear()
                if (edList.size > 0) item.musicList.addAll(edList)
                uInfo
            }
            else -> {
                // Any other UndoInfo type leaves the project untouched.
                null
            }
        }
    }

}
