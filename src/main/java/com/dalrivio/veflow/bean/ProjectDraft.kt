/*
 * Keeps all editing data of one video project (media, filter, effect, toning, liquify settings,
 * tracks, collages, stickers, subtitles, subtitle templates, music and mosaics) alongside a Draft
 * record, and moves that data between two on-disk forms. In the draft form, toDraftJson stores
 * each part as a Gson string inside config.json under draft.localpath; saveDraftJson writes that
 * file, recoverDraftJson reads it back through toProjectDraft, and onCopy reuses the same round
 * trip to build an independent copy. In the template form, saveTemplate first moves the resource
 * files into a folder with templateMove, then writes each part's toTemplateJson into config.json.
 * The companion recoverDraftJson(localPath) copies such a folder into a new draft folder and
 * rebuilds a project through each part's readTemplateJson. restoreRegistered is a separate step
 * that callers run on a restored project.
 */
package com.dalrivio.veflow.bean

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.dalrivio.common.bean.CoroutineException
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.EffectInfo
import com.dalrivio.veflow.bean.data.FilterInfo
import com.dalrivio.veflow.bean.data.FilterLiquifyInfo
import com.dalrivio.veflow.bean.data.MediaInfo
import com.dalrivio.veflow.bean.data.MosaicInfo
import com.dalrivio.veflow.bean.data.MusicInfo
import com.dalrivio.veflow.bean.data.StickerInfo
import com.dalrivio.veflow.bean.data.SubtitleExtInfo
import com.dalrivio.veflow.bean.data.SubtitleInfo
import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.TrackInfo
import com.dalrivio.veflow.db.entity.Draft
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.helper.gson.Gson
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.FlowUtils
import com.dalrivio.veflow.utils.UriUtils
import com.dalrivio.veflow.utils.fileExists
import java.io.File
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 存储所有操作数据的工程
 * 每个操作会存储在自己的bean中
 * */
class ProjectDraft(val draft: Draft) {
    companion object {
        /**
         * Only the draft form writes this flag. The template form leaves it out, and template
         * recovery sets isCloudDraft directly instead.
         */
        const val CLOUD_DRAFT = "cloudDraft"
        private const val KEY_VER = "ver"
        private const val KEY_NAME = "name"
        private const val KEY_CREATE_TIME = "createTime"
        /**
         * In the template form, this key carries Draft.updateTime both ways.
         */
        private const val KEY_UPLOAD_TIME = "updateTime"
        private const val KEY_AUTHOR = "author"
        /**
         * The aspect ratio is stored as a float width/height. Template recovery uses it to lay out
         * subtitles and subtitle templates.
         */
        private const val KEY_ASP = "asp"
        private const val KEY_MEDIA = "media"
        private const val KEY_FILTER = "filter"
        /**
         * Only the draft form writes liquify settings as their own entry. The template form
         * carries only their speed, inside each track object.
         */
        private const val KEY_FILTER_LIQUIFY = "filterLiquify"
        private const val KEY_EFFECT = "effect"
        private const val KEY_TONING = "toning"
        private const val KEY_COLLAGE = "collages"
        private const val KEY_TRACK = "flowEffect"

        private const val KEY_STICKER = "stickers"
        private const val KEY_SUBTITLE = "subtitles"
        private const val KEY_SUBTITLE_TEMPLATE = "subtitleTemplates"
        private const val KEY_MUSIC = "music"
        private const val KEY_MOSAIC = "mosaics"
        /**
         * toDraftJson writes this constant as the version. toTemplateJson writes draft.ver
         * instead.
         */
        const val VERSION = "1"      //版本号


        /**
         * 恢复离线草稿
         * */
        @Throws(InvalidArgumentException::class, JSONException::class)
        suspend fun recoverDraftJson(localPath: String): ProjectDraft = suspendCancellableCoroutine {
            // Every recovery gets a fresh draft folder named by a random id. A null path makes the
            // coroutine fail through the else branch below.
            val draftPath = FlowPathUtils.getDraftPath(CommonUtils.getRandomId())
            if (null != draftPath) {
                // The whole folder is copied first. All resource paths handed to readTemplateJson
                // below are then resolved inside the new draft rather than the source folder.
                FileUtils.syncCopyFolder(File(localPath), File(draftPath), null)
                //config.json所在的实际父级路径
                val parentPath = FlowPathUtils.getConfigParentPath(draftPath, "config.json")
                val msg = FlowPathUtils.readFile(parentPath, "config.json")
                // A missing parent, an unreadable file or empty text all resume with the same
                // CoroutineException, and no project is built.
                if (null == parentPath || null == msg || TextUtils.isEmpty(msg)) {
                    it.resumeWithException(CoroutineException("Parsing failed"))
                    return@suspendCancellableCoroutine
                }

                // Malformed text throws JSONException from inside this block, which matches the
                // @Throws declaration.
                val jsonObject = JSONObject(msg)
                val ver = jsonObject.optString(KEY_VER)
                val name = jsonObject.optString(KEY_NAME)
                val createTime = jsonObject.optLong(KEY_CREATE_TIME)
                val updateTime = jsonObject.optLong(KEY_UPLOAD_TIME)
                val author = jsonObject.optString(KEY_AUTHOR)
                // Absent header keys become empty strings or 0, because these are opt getters.
                // localpath is the new draft folder, so later saves go there.
                val draft = Draft(ver, name, draftPath, createTime, updateTime, author)
                val project = ProjectDraft(draft)
                project.isCloudDraft = true

                //视频资源
                var optJsonObject = jsonObject.optJSONObject(KEY_MEDIA)
                // If the key is absent or readTemplateJson returns null, mediaInfo keeps its
                // default empty instance.
                optJsonObject?.let { json ->
                    val mediaInfo = MediaInfo.readTemplateJson(parentPath, json)
                    mediaInfo?.let { project.mediaInfo = it }
                }
                //比例
                project.asp = if (jsonObject.has(KEY_ASP)) jsonObject.optDouble(KEY_ASP).toFloat() else {
                    val mediaObject = project.mediaInfo.getMediaObject()
                    mediaObject?.let { media ->
                        if (!media.clipRectF.isEmpty) media.clipRectF.width() / media.clipRectF.height() else 1.0f * media.width / media.height
                    } ?: 1.0f
                }

                //根据模板修改封面图
                val mediaObject = project.mediaInfo.getMediaObject()
                // The media file is copied byte for byte under the name cover.jpg, whatever its
                // real type. Nothing happens when there is no media object or no cover path can be
                // built.
                mediaObject?.let { media ->
                    val coverPath = FlowPathUtils.getFilePath(project.draft.localpath, "cover.jpg")
                    coverPath?.let { path ->
                        //视频资源，暂未取到视频第一帧
                        FileUtils.syncCopyFile(File(media.mediaPath), File(path), null)
                    }
                }

                //轨道
                val trackArray = jsonObject.optJSONArray(KEY_TRACK)
                // Tracks that fail to parse are skipped. Each parsed track overwrites
                // filterLiquifyInfo.speed, so the last one wins. This mirrors toTemplateJson,
                // which writes the same single speed into every track.
                trackArray?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        val trackInfo = TrackInfo.readTemplateJson(objectJson)
                        trackInfo?.let { track ->
                            project.trackInfo.add(track)
                            project.filterLiquifyInfo.speed = track.speed
                        }
                    }
                }

                //滤镜
                optJsonObject = jsonObject.optJSONObject(KEY_FILTER)
                // FilterInfo.readTemplateJson may return null, leaving filterInfo null as if the
                // key were missing.
                optJsonObject?.let { json ->
                    project.filterInfo = FilterInfo.readTemplateJson(parentPath, json)
                }

                //特效
                optJsonObject = jsonObject.optJSONObject(KEY_EFFECT)
                optJsonObject?.let { json ->
                    project.effectInfo = EffectInfo.readTemplateJson(parentPath, json)
                }

                //画质调节
                optJsonObject = jsonObject.optJSONObject(KEY_TONING)
                // Toning needs no resource path, so readTemplateJson gets only the JSON.
                optJsonObject?.let { json ->
                    project.toningInfo = ToningInfo.readTemplateJson(json)
                }

                //贴纸
                val arrayJson = jsonObject.optJSONArray(KEY_STICKER)
                // Entries that are not objects, or that parse to null, are dropped silently. The
                // list keeps the JSON order.
                arrayJson?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        val sticker = StickerInfo.readTemplateJson(parentPath, objectJson)
                        sticker?.let { sti -> project.stickerList.add(sti) }
                    }
                }

                //字幕
                val arrayJson2 = jsonObject.optJSONArray(KEY_SUBTITLE)
                arrayJson2?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        // Subtitles take project.asp. That is why asp is resolved before any
                        // subtitle or subtitle template is read.
                        val subtitle = SubtitleInfo.readTemplateJson(parentPath, project.asp, objectJson)
                        subtitle?.let { sub -> project.subtitleList.add(sub) }
                    }
                }

                //字幕模板
                val arrayJson3 = jsonObject.optJSONArray(KEY_SUBTITLE_TEMPLATE)
                arrayJson3?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        // Subtitle templates get the same ratio as subtitles.
                        val template = SubtitleExtInfo.readTemplateJson(parentPath, project.asp, objectJson)
                        template?.let { temp -> project.subtitleTemplateList.add(temp) }
                    }
                }

                //背景音乐
                val arrayJson4 = jsonObject.optJSONArray(KEY_MUSIC)
                arrayJson4?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        val music = MusicInfo.readTemplateJson(parentPath, objectJson)
                        music?.let { mu -> project.musicList.add(mu) }
                    }
                }

                //马赛克
                val arrayJson5 = jsonObject.optJSONArray(KEY_MOSAIC)
                arrayJson5?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        // The elvis-continue has the same effect as the let calls used for the
                        // other lists: null entries are left out.
                        val mosaic = MosaicInfo.readTemplateJson(parentPath, objectJson) ?: continue
                        project.mosaicList.add(mosaic)
                    }
                }

                //拼图
                val arrayJson6 = jsonObject.optJSONArray(KEY_COLLAGE)
                arrayJson6?.let {
                    for (i in 0 until it.length()) {
                        val objectJson = it.optJSONObject(i) ?: continue
                        // Collages are read last. Nothing read earlier depends on them.
                        val collage = CollageInfo.readTemplateJson(parentPath, objectJson)
                        collage?.let { co -> project.collageList.add(co) }
                    }
                }

                // The project is handed back without restoreRegistered. The caller decides when
                // registration happens.
                it.resume(project)
            } else {
                // Reached only when no draft folder path could be made. Nothing has been copied at
                // this point.
                it.resumeWithException(CoroutineException("Parsing failed"))
            }
        }

    }

    /**
     * 是否云草稿
     * */
    var isCloudDraft = false

    /**
     * 比例
     * */
    var asp: Float = -1.0f

    /**
     * 时长
     * */
    var duration: Float = 6.0f

    /**
     * 多源媒体数据、编辑进度等信息
     * */
    var mediaInfo: MediaInfo = MediaInfo()

    //画质调节
    var filterLiquifyInfo = FilterLiquifyInfo()

    /**
     * 滤镜
     * */
    var filterInfo: FilterInfo? = null

    /**
     * 特效
     * */
    var effectInfo: EffectInfo? = null

    /**
     * 调色
     * */
    var toningInfo: ToningInfo? = null

    //拼图
    val collageList = mutableListOf<CollageInfo>()

    //贴纸
    val stickerList = mutableListOf<StickerInfo>()

    //字幕
    val subtitleList = mutableListOf<SubtitleInfo>()

    //字幕模板
    val subtitleTemplateList = mutableListOf<SubtitleExtInfo>()

    //背景音乐
    val musicList = mutableListOf<MusicInfo>()

    //马赛克
    val mosaicList = mutableListOf<MosaicInfo>()

    //轨道
    val trackInfo = mutableListOf<TrackInfo>()

    /**
     * 工程恢复，注册表回归
     * */
    fun restoreRegistered() {
        // Media, effect, stickers and subtitles re-register, while collages and liquify settings
        // restore. Filter, toning, subtitle templates, music, mosaics and tracks get no call here.
        mediaInfo.registered()
        effectInfo?.registered()
        stickerList.forEach {
            it.registered()
        }
        subtitleList.forEach {
            it.registered()
        }
        collageList.forEach {
            it.restore()
        }
        filterLiquifyInfo.restore()
    }

    fun onCopy(): ProjectDraft {
        // The new Draft starts with every field of the source. Only author, id and localpath are
        // changed afterwards.
        val project = ProjectDraft(Draft(draft.ver, draft.name, draft.localpath, draft.createTime, draft.updateTime, draft.author))
        // The round trip through toDraftJson and toProjectDraft rebuilds every part from text. The
        // copy therefore holds no part objects shared with this project. Its lists start empty, so
        // appending yields exact copies.
        project.toProjectDraft(toDraftJson())
        project.draft.author = FlowSdkInit.flowConfig.uuid
        // The id is reset to 0, so the copy no longer carries the source draft's id.
        project.draft.id = 0
        // The folder name comes from the copied createTime. If no path can be made, the copy keeps
        // the source folder. Only data is copied here; no files are moved.
        project.draft.localpath = FlowPathUtils.getDraftPath(project.draft.createTime.toString()) ?: project.draft.localpath
        return project
    }

    /**
     * 保存普通工程数据到工作空间
     * */
    suspend fun saveDraftJson() {
        withContext(Dispatchers.IO) {
            // The resolved config.json path is passed on unchecked, and the write runs on the IO
            // dispatcher.
            FileUtils.writeText2File(toDraftJson(), FlowPathUtils.getFilePath(draft.localpath, "config.json"))
        }
    }

    /**
     * 恢复工程
     * */
    suspend fun recoverDraftJson() {
        withContext(Dispatchers.IO) {
            // A missing or unreadable config gives null, and the project is left as it was.
            val msg = FileUtils.readTxtFile(FlowPathUtils.getFilePath(draft.localpath, "config.json"))
            msg?.let {
                // toProjectDraft appends to the lists. Recovering into a project that already
                // holds items, or recovering twice, therefore leaves duplicate entries.
                toProjectDraft(it)
            }
        }
    }

    /**
     * 保存模板工程到指定路径
     * */
    suspend fun saveTemplate(path: String): String? = withContext(Dispatchers.IO) {
        // The target is cleared and recreated so that no files from an earlier template stay
        // behind.
        FileUtils.deleteAll(path)
        FlowPathUtils.checkPath(File(path), true)
        //迁移文件
        val state = templateMove(path)
        var msg: String? = null
        // Any code other than 100 is a templateMove failure code (1001 to 1008). The folder is
        // deleted and the message records that code.
        if (state != 100) {
            FileUtils.deleteAll(path)
            msg = "$state, move file error"
        }
        //保存配置
        val state2 = toTemplateJson(FlowPathUtils.getFilePath(path, "config.json")!!)
        // A JSON failure takes precedence over a move failure. null means both steps returned 100.
        // For example, a move result of 1004 followed by a JSON result of 100 gives "1004, move
        // file error".
        if (state2 != 100) "$state2, json error" else msg
    }

    /**
     * 保存工程数据到配置文件
     * */
    private fun toDraftJson(): String {
        // If the wrapper returns no instance, nothing is added and the result is the empty object
        // "{}".
        val gson = Gson.getInstance()
        val json = JSONObject()
        gson?.let {
            json.put(KEY_VER, VERSION)
            json.put(CLOUD_DRAFT, isCloudDraft)
            // A NaN ratio is stored as 0. Because asp is always written here, the asp fallback in
            // toProjectDraft only matters for configs that lack the key.
            json.put(KEY_ASP, if (asp.isNaN()) 0 else asp)
            // Each part is stored as the string returned by the wrapper's toJson, not as a nested
            // object. toProjectDraft reads these entries with optString and parses each one
            // separately.
            json.put(KEY_MEDIA, it.toJson(mediaInfo))
            json.put(KEY_FILTER_LIQUIFY, it.toJson(filterLiquifyInfo))
            json.put(KEY_FILTER, it.toJson(filterInfo))
            json.put(KEY_EFFECT, it.toJson(effectInfo))
            json.put(KEY_TONING, it.toJson(toningInfo))

            // Whole lists are serialized in one call per key. Their order is kept and read back
            // with list TypeTokens.
            json.put(KEY_STICKER, it.toJson(stickerList))
            json.put(KEY_SUBTITLE, it.toJson(subtitleList))
            json.put(KEY_SUBTITLE_TEMPLATE, it.toJson(subtitleTemplateList))
            json.put(KEY_MUSIC, it.toJson(musicList))
            json.put(KEY_MOSAIC, it.toJson(mosaicList))

            json.put(KEY_COLLAGE, it.toJson(collageList))
            // Tracks are stored as they are. Their speed is not rewritten from filterLiquifyInfo
            // here, unlike in toTemplateJson.
            json.put(KEY_TRACK, it.toJson(trackInfo))
        }
        return json.toString()
    }

    /**
     * 反序列化转成工程数据
     * */
    private fun toProjectDraft(msg: String) {
        val gson = Gson.getInstance()
        // Without a wrapper instance, nothing is loaded at all, and no exception is raised.
        gson?.let {
            val jsonObject = JSONObject(msg)
            // A missing flag reads as false.
            isCloudDraft = jsonObject.optBoolean(CLOUD_DRAFT)
            val media = jsonObject.optString(KEY_MEDIA)
            val mediaInfoTmp = it.fromJson<MediaInfo>(media, object : TypeToken<MediaInfo>() {}.type)
            // mediaInfo is replaced only when parsing yields an object. Otherwise it keeps its
            // current value.
            mediaInfoTmp?.let { d -> mediaInfo = d }
            // Same fallback as template recovery. It runs after mediaInfo is replaced, so it sees
            // the loaded media.
            asp = if (jsonObject.has(KEY_ASP)) jsonObject.optDouble(KEY_ASP).toFloat() else {
                val mediaObject = mediaInfo.getMediaObject()
                mediaObject?.let { media ->
                    if (!media.clipRectF.isEmpty) media.clipRectF.width() / media.clipRectF.height() else 1.0f * media.width / media.height
                } ?: 1.0f
            }

            //画质
            val filterLiquifyJson = jsonObject.optString(KEY_FILTER_LIQUIFY)
            // An absent key gives an empty string from optString, so the current liquify settings
            // are kept.
            if (filterLiquifyJson.isNotEmpty()) {
                filterLiquifyInfo = it.fromJson<FilterLiquifyInfo>(filterLiquifyJson, object : TypeToken<FilterLiquifyInfo>() {}.type)
            }

            //滤镜
            val filter = jsonObject.optString(KEY_FILTER)
            if (filter.isNotEmpty()) {
                // A present key always overwrites filterInfo with whatever the wrapper's fromJson
                // returns.
                filterInfo = it.fromJson<FilterInfo>(filter, object : TypeToken<FilterInfo>() {}.type)
            }

            //特效
            val effect = jsonObject.optString(KEY_EFFECT)
            if (effect.isNotEmpty()) {
                effectInfo = it.fromJson<EffectInfo>(effect, object : TypeToken<EffectInfo>() {}.type)
            }

            //调色
            val toning = jsonObject.optString(KEY_TONING)
            if (toning.isNotEmpty()) {
                // Toning uses a nullable TypeToken, unlike the other single parts.
                toningInfo = it.fromJson<ToningInfo>(toning, object : TypeToken<ToningInfo?>() {}.type)
            }

            //贴纸
            val sticker = jsonObject.optString(KEY_STICKER)
            if (sticker.isNotEmpty()) {
                val stickerTmp = it.fromJson<List<StickerInfo>>(sticker, object : TypeToken<List<StickerInfo>>() {}.type)
                // addAll appends rather than replaces. The list's earlier contents stay ahead of
                // the loaded entries.
                stickerList.addAll(stickerTmp)
            }

            //字幕
            val subtitle = jsonObject.optString(KEY_SUBTITLE)
            if (subtitle.isNotEmpty()) {
                val subtitleTmp = it.fromJson<List<SubtitleInfo>>(subtitle, object : TypeToken<List<SubtitleInfo>>() {}.type)
                subtitleList.addAll(subtitleTmp)
            }

            //字幕模板
            val subtitleTemplate = jsonObject.optString(KEY_SUBTITLE_TEMPLATE)
            if (subtitleTemplate.isNotEmpty()) {
                val templateTmp = it.fromJson<List<SubtitleExtInfo>>(subtitleTemplate, object : TypeToken<List<SubtitleExtInfo>>() {}.type)
                subtitleTemplateList.addAll(templateTmp)
            }

            //背景音乐
            val music = jsonObject.optString(KEY_MUSIC)
            if (music.isNotEmpty()) {
                val musicTmp = it.fromJson<List<MusicInfo>>(music, object : TypeToken<List<MusicInfo>>() {}.type)
                musicList.addAll(musicTmp)
            }

            //马赛克
            val mosaic = jsonObject.optString(KEY_MOSAIC)
            if (mosaic.isNotEmpty()) {
                val mosaicTmp = it.fromJson<List<MosaicInfo>>(mosaic, object : TypeToken<List<MosaicInfo>>() {}.type)
                mosaicList.addAll(mosaicTmp)
            }

            //拼图
            val collage = jsonObject.optString(KEY_COLLAGE)
            if (collage.isNotEmpty()) {
                val collageTmp = it.fromJson<List<CollageInfo>>(collage, object : TypeToken<List<CollageInfo>>() {}.type)
                collageList.addAll(collageTmp)
            }

            //轨道
            val trackInfo2 = jsonObject.optString(KEY_TRACK)
            if (trackInfo2.isNotEmpty()) {
                val videoTmp = it.fromJson<List<TrackInfo>>(trackInfo2, object : TypeToken<List<TrackInfo>>() {}.type)
                // Tracks are loaded last. Nothing above depends on them.
                trackInfo.addAll(videoTmp)
            }
        }
    }


    /**
     * 将工程所需文件迁移到模板目录
     * */
    private fun templateMove(savePath: String): Int {
        // The cover is looked up in the draft folder. It is only exported when that path exists.
        val coverPath = FlowPathUtils.getFilePath(draft.localpath, "cover.jpg")
        coverPath?.let { path ->
            if (path.fileExists()) {
                // A content URI is resolved to a real file path when possible. Otherwise the raw
                // string is used as a file path.
                val file = if (UriUtils.isUri(path)) {
                    val uri = Uri.parse(path)
                    val filePath = UriUtils.getAbsolutePath(FlowSdkInit.context, uri)
                    if (null != filePath) File(filePath) else File(path)
                } else File(path)

                var fileName = file.name
                // This keeps the text from the last dot. With no dot, lastIndexOf is -1 and is
                // clamped to 0, so the whole name is kept. For example, "cover.JPG" gives ".JPG",
                // and the next line turns it into ".jpg".
                fileName = fileName.substring(min(max(fileName.lastIndexOf("."), 0), fileName.length))
                fileName = fileName.lowercase(Locale.ROOT)
                if (FlowUtils.isCompatible(fileName)) {
                    //重新编码保存为封面
                    val sampleBitmap: Bitmap? = BitmapFactory.decodeFile(FlowPathUtils.getFilePath(file))
                    BitmapUtils.saveBitmapToFile(sampleBitmap, 100, FlowPathUtils.getFilePath(savePath, "cover.jpg"))
                } else {
                    // Other types are moved under "cover" plus the extracted text. For example,
                    // ".png" becomes "cover.png".
                    val cover = File(savePath, "cover$fileName")
                    TemplateHelper.moveFile(file, cover)
                }
            }
        }

        val path = savePath
        val nameMedia = "Media"
        val nameFilter = "Filter"
        val nameEffect = "Effect"
        val nameSticker = "Sticker"
        val nameMusic = "Music"
        val nameSubtitle = "Subtitle"


        // The Media folder is always made because media is mandatory. Failing to move it returns
        // 1001 before anything else is exported.
        TemplateHelper.mkDir(path, nameMedia)
        if (!mediaInfo.moveFile(path, nameMedia)) {
            //此类型必须存在
            return 1001
        }
        // Filter and effect folders are made only when those parts exist. Their failure codes are
        // 1002 and 1003.
        filterInfo?.let {
            TemplateHelper.mkDir(path, nameFilter)
            if (!it.moveFile(path, nameFilter)) {
                return 1002
            }
        }
        effectInfo?.let {
            TemplateHelper.mkDir(path, nameEffect)
            if (!it.moveFile(path, nameEffect)) {
                return 1003
            }
        }

        // Each list exports only when non-empty. The first item that fails stops the export with
        // that list's code.
        if (stickerList.size > 0) {
            TemplateHelper.mkDir(path, nameSticker)
            for (sticker in stickerList) {
                if (!sticker.moveFile(path, nameSticker)) {
                    return 1004
                }
            }
        }
        if (subtitleList.size > 0) {
            TemplateHelper.mkDir(path, nameSubtitle)
            for (subtitle in subtitleList) {
                if (!subtitle.moveFile(path, nameSubtitle)) {
                    return 1005
                }
            }
        }
        // Subtitle templates share the Subtitle folder with subtitles, but fail with their own
        // code, 1006.
        if (subtitleTemplateList.size > 0) {
            TemplateHelper.mkDir(path, nameSubtitle)
            for (subTemplate in subtitleTemplateList) {
                if (!subTemplate.moveFile(path, nameSubtitle)) {
                    return 1006
                }
            }
        }

        if (musicList.size > 0) {
            TemplateHelper.mkDir(path, nameMusic)
            for (music in musicList) {
                if (!music.moveFile(path, nameMusic)) {
                    return 1007
                }
            }
        }
        // Collage files go into the Media folder next to the main media. Mosaics, toning and
        // tracks have no files exported here.
        if (collageList.size > 0) {
            TemplateHelper.mkDir(path, nameMedia)
            for (collage in collageList) {
                if (!collage.moveFile(path, nameMedia)) {
                    return 1008
                }
            }
        }

        // 100 is the success code that saveTemplate checks.
        return 100
    }

    /**
     * 序列化操作数据
     * */
    private fun toTemplateJson(path: String): Int {
        val json = JSONObject()
        // Header fields are copied from draft so that template recovery can rebuild an equivalent
        // Draft.
        json.put(KEY_VER, draft.ver)
        json.put(KEY_NAME, draft.name)
        json.put(KEY_CREATE_TIME, draft.createTime)
        json.put(KEY_UPLOAD_TIME, draft.updateTime)
        json.put(KEY_AUTHOR, draft.author)
        json.put(KEY_ASP, asp)

        val jsonOuterJson = mediaInfo.toTemplateJson()
        // Media is mandatory. A null template object returns 1001, the same code templateMove uses
        // for media.
        if (jsonOuterJson == null || json.put(KEY_MEDIA, jsonOuterJson) == null) {
            return 1001
        }

        filterInfo?.let {
            val jsonOuter = it.toTemplateJson()
            if (jsonOuter == null || json.put(KEY_FILTER, jsonOuter) == null) {
                return 1002
            }
        }

        effectInfo?.let {
            val jsonOuter = it.toTemplateJson()
            if (jsonOuter == null || json.put(KEY_EFFECT, jsonOuter) == null) {
                return 1003
            }
        }

        // Toning has its own code, 1009, because templateMove does not handle toning.
        toningInfo?.let {
            val jsonOuter = it.toTemplateJson()
            if (jsonOuter == null || json.put(KEY_TONING, jsonOuter) == null) {
                return 1009
            }
        }

        // Empty lists are left out entirely. Template recovery then leaves those lists empty.
        if (stickerList.size > 0) {
            val stickers = JSONArray()
            for (sticker in stickerList) {
                val jsonOuter = sticker.toTemplateJson()
                if (jsonOuter == null || stickers.put(jsonOuter) == null) {
                    return 1004
                }
            }
            json.put(KEY_STICKER, stickers)
        }

        if (subtitleList.size > 0) {
            val subtitles = JSONArray()
            for (subtitle in subtitleList) {
                val jsonOuter = subtitle.toTemplateJson()
                if (jsonOuter == null || subtitles.put(jsonOuter) == null) {
                    return 1005
                }
            }
            json.put(KEY_SUBTITLE, subtitles)
        }

        if (subtitleTemplateList.size > 0) {
            val subtitleTemplates = JSONArray()
            for (subTemplate in subtitleTemplateList) {
                val jsonOuter = subTemplate.toTemplateJson()
                if (jsonOuter == null || subtitleTemplates.put(jsonOuter) == null) {
                    return 1006
                }
            }
            json.put(KEY_SUBTITLE_TEMPLATE, subtitleTemplates)
        }

        if (musicList.size > 0) {
            val musics = JSONArray()
            for (music in musicList) {
                val jsonOuter = music.toTemplateJson()
                if (jsonOuter == null || musics.put(jsonOuter) == null) {
                    return 1007
                }
            }
            json.put(KEY_MUSIC, musics)
        }

        // Mosaics fail with 1010, a code only this method uses.
        if (mosaicList.size > 0) {
            val mosaics = JSONArray()
            for (mosaic in mosaicList) {
                val jsonOuter = mosaic.toTemplateJson()
                if (jsonOuter == null || mosaics.put(jsonOuter) == null) {
                    return 1010
                }
            }
            json.put(KEY_MOSAIC, mosaics)
        }
        if (collageList.size > 0) {
            val collages = JSONArray()
            for (collage in collageList) {
                val jsonOuter = collage.toTemplateJson()
                if (jsonOuter == null || collages.put(jsonOuter) == null) {
                    return 1008
                }
            }
            json.put(KEY_COLLAGE, collages)
        }

        // Each track gets the single liquify speed, which recovery reads back as the last track's
        // speed. Tracks that return null are skipped rather than failing the save.
        if (trackInfo.size > 0) {
            val trInfo = JSONArray()
            for (track in trackInfo) {
                val trackObject = track.toTemplateJson(filterLiquifyInfo.speed)
                trackObject?.let { trInfo.put(it) }
            }
            json.put(KEY_TRACK, trInfo)
        }

        // The write result is not checked. Reaching this line always returns 100.
        FileUtils.writeText2File(json.toString(), path)
        return 100
    }

}
