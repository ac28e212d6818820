/*
 * Pushes a ProjectDraft's content into an alvaza VirtualVideo, either all at once while a video is
 * being built or piece by piece during live editing. The load methods add the scene, effects and
 * overlays to a fresh VirtualVideo. The upload methods first clear music or effects, add them
 * again from the draft, then call the matching update on the VirtualVideoView so the preview shows
 * the change. The sticker and collage methods act on a single item, and any of them does nothing
 * when the item is null.
 */
package com.dalrivio.veflow.manager

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.EffectInfo
import com.dalrivio.common.helper.log
import com.dalrivio.veflow.bean.ProjectDraft
import com.dalrivio.veflow.bean.data.CollageInfo
import com.dalrivio.veflow.bean.data.StickerInfo

/**
 * Data处理管理器
 */
internal object DataManager {

    /**
     * Builds the full project. Effects go in a fixed order: liquify, then effect, then filter,
     * then every toning effect. Each sticker, subtitle, template, mosaic and collage is then given
     * a timeline from 0 to info.duration, so every overlay spans the whole clip.
     */
    fun loadShort(virtualVideo: VirtualVideo, info: ProjectDraft) {
        // The media's intrinsic duration is set to the draft's duration before the scene is added.
        // A draft of 5f makes the clip 5 long whatever length the source has.
        info.mediaInfo.getMediaObject()?.setIntrinsicDuration(info.duration)
        info.mediaInfo.refreshAnim()
        info.mediaInfo.refresh()
        virtualVideo.addScene(info.mediaInfo.scene)

        // effectInfo, filterInfo and toningInfo may be null and are skipped, and a getEffect that
        // returns null adds nothing. filterLiquifyInfo is read without a null check.
        val effectList: MutableList<EffectInfo> = ArrayList()
        var effectInfo = info.filterLiquifyInfo.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        effectInfo = info.effectInfo?.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        effectInfo = info.filterInfo?.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        val effectList1 = info.toningInfo?.getEffectList(info.duration)
        if (effectList1 != null) {
            effectList.addAll(effectList1)
        }
        for (effect in effectList) {
            virtualVideo.addEffect(effect)
        }
        //Timeline
        for (stickerInfo in info.stickerList) {
            // The timeline is reset before the captions are read, so each caption added below
            // already carries the 0 to duration range.
            stickerInfo.setTimeline(0f, info.duration)
            for (caption in stickerInfo.getCaptionList()) {
                virtualVideo.addSubtitle(caption)
            }
            // A sticker can add both captions and a picture-in-picture media object, or only one
            // of them.
            stickerInfo.getMediaObject()?.let { virtualVideo.addPIPMediaObject(it) }
        }
        for (subtitle in info.subtitleList) {
            subtitle.setTimeline(0f, info.duration)
            virtualVideo.addSubTemplate(subtitle.captionExtObject)
        }
        for (subtitle in info.subtitleTemplateList) {
            subtitle.captionExtObject.setTimeline(0f, info.duration)
            virtualVideo.addSubTemplate(subtitle.captionExtObject)
        }
        for (musicInfo in info.musicList) {
            val music = musicInfo.getMusic(info.duration)
            if (music != null) {
                // A music track that addMusic rejects with InvalidArgumentException is logged and
                // skipped, and the rest of the list still loads.
                try {
                    virtualVideo.addMusic(music)
                } catch (e: InvalidArgumentException) {
                    log(e)
                }
            }
        }
        // Mosaics are added as dewatermark objects covering the full duration.
        for (mosaic in info.mosaicList) {
            mosaic.setTimeline(0f, info.duration)
            virtualVideo.addDewatermark(mosaic.markObject)
        }
        // Collage media objects go into the same picture-in-picture layer as sticker media.
        for (collage in info.collageList) {
            collage.setTimeline(0f, info.duration)
            virtualVideo.addPIPMediaObject(collage.mediaObject)
        }
    }

    /**
     * A lighter load: the scene animations are cleared rather than refreshed, and only the liquify
     * effect is added. Stickers, subtitles, music, mosaics and collages are left out.
     */
    fun loadFlow(virtualVideo: VirtualVideo, info: ProjectDraft) {
        info.mediaInfo.getMediaObject()?.setIntrinsicDuration(info.duration)
        info.mediaInfo.clearAnim()
        virtualVideo.addScene(info.mediaInfo.scene)

        val effectList: MutableList<EffectInfo> = ArrayList()
        var effectInfo = info.filterLiquifyInfo.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        for (effect in effectList) {
            virtualVideo.addEffect(effect)
        }
    }

    /**
     * Replaces all music on a running video: it clears the list, adds each track again with the
     * same skip-on-InvalidArgumentException rule as loadShort, then updates the view.
     */
    fun uploadMusic(
        virtualVideo: VirtualVideo,
        view: VirtualVideoView,
        info: ProjectDraft
    ) {
        virtualVideo.clearMusic()
        for (musicInfo in info.musicList) {
            val music = musicInfo.getMusic(info.duration)
            if (music != null) {
                try {
                    virtualVideo.addMusic(music)
                } catch (e: InvalidArgumentException) {
                    log(e)
                }
            }
        }
        // Without this call, the new track list is not pushed to the view.
        virtualVideo.updateMusic(view)
    }

    /**
     * Live counterpart of loadFlow for effects: it clears every effect, adds back only liquify,
     * then updates the view.
     */
    fun uploadFlow(
        virtualVideo: VirtualVideo,
        view: VirtualVideoView,
        info: ProjectDraft
    ) {
        virtualVideo.clearEffects(view)

        val effectList: MutableList<EffectInfo> = ArrayList()
        var effectInfo = info.filterLiquifyInfo.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        for (effect in effectList) {
            virtualVideo.addEffect(effect)
        }
        virtualVideo.updateEffects(view)
    }

    /**
     * Live counterpart of loadShort's effect chain. It rebuilds liquify, effect, filter and toning
     * in the same order, so a live edit ends with the same effect list as a full reload.
     */
    fun uploadEffect(
        virtualVideo: VirtualVideo,
        view: VirtualVideoView,
        info: ProjectDraft
    ) {
        virtualVideo.clearEffects(view)

        val effectList: MutableList<EffectInfo> = ArrayList()
        var effectInfo = info.filterLiquifyInfo.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        effectInfo = info.effectInfo?.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        effectInfo = info.filterInfo?.getEffect(info.duration)
        if (effectInfo != null) {
            effectList.add(effectInfo)
        }
        val effectList1 = info.toningInfo?.getEffectList(info.duration)
        if (effectList1 != null) {
            effectList.addAll(effectList1)
        }
        for (effect in effectList) {
            virtualVideo.addEffect(effect)
        }
        virtualVideo.updateEffects(view)
    }

    /**
     * With fast true, each caption goes through fastCaptionLite and the media object is only
     * refreshed in place. Otherwise each caption and the media object are updated through the
     * VirtualVideo. A null virtualVideo skips the video calls, but in fast mode the media object
     * is still refreshed, because that call does not go through the video.
     */
    fun updateSticker(
        virtualVideo: VirtualVideo?,
        info: StickerInfo?,
        fast: Boolean = false
    ) {
        info?.let { info ->
            for (caption in info.getCaptionList()) {
                if (fast) {
                    virtualVideo?.fastCaptionLite(caption)
                } else {
                    virtualVideo?.updateSubtitleObject(caption)
                }
            }
            if (info.getMediaObject() != null) {
                if (fast) {
                    info.getMediaObject()!!.refresh()
                } else {
                    virtualVideo?.updatePIPMediaObject(info.getMediaObject())
                }
            }
        }
    }

    /**
     * Does the same as updateSticker with fast false: it updates the captions and the
     * picture-in-picture media object.
     */
    fun inertSticker(
        virtualVideo: VirtualVideo?,
        info: StickerInfo?
    ) {
        info?.let { info ->
            for (caption in info.getCaptionList()) {
                virtualVideo?.updateSubtitleObject(caption)
            }
            if (info.getMediaObject() != null) {
                virtualVideo?.updatePIPMediaObject(info.getMediaObject())
            }
        }
    }

    /**
     * Removes the sticker's captions and its picture-in-picture media from the video. A null info
     * or null virtualVideo does nothing.
     */
    fun deleteSticker(
        virtualVideo: VirtualVideo?,
        info: StickerInfo?
    ) {
        info?.let { info ->
            for (caption in info.getCaptionList()) {
                virtualVideo?.deleteSubtitleObject(caption)
            }
            if (info.getMediaObject() != null) {
                virtualVideo?.deletePIPMediaObject(info.getMediaObject())
            }
        }
    }

    /**
     * Collages have only a media object, so updating one is a single picture-in-picture update.
     */
    fun updateCollage(
        virtualVideo: VirtualVideo?,
        info: CollageInfo?
    ) {
        info?.let { info ->
            virtualVideo?.updatePIPMediaObject(info.mediaObject)
        }
    }

    fun deleteCollage(
        virtualVideo: VirtualVideo?,
        info: CollageInfo?
    ) {
        info?.let { info ->
            virtualVideo?.deletePIPMediaObject(info.mediaObject)
        }
    }

}
