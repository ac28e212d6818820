/*
 * Builds the fixed list of voice effects, each pairing a display label with the ordinal of a
 * MusicFilterType constant.
 */
package com.dalrivio.veflow.viewmodel.source

import com.alvaza.models.MusicFilterType.*
import com.dalrivio.veflow.bean.info.MusicEffectInfo

class MusicSource {

    /**
     * Each call allocates a new 13-entry list; nothing is cached between calls.
     */
    fun getMusicEffect(): List<MusicEffectInfo> {
        val name = arrayOf("自定义", "正常", "男声", "女声", "怪兽", "卡通", "混响", "回声",
                "房间", "舞台", "KTV", "厂房", "竞技场", "电音")
        val list = ArrayList<MusicEffectInfo>()
        // The stored value is the enum ordinal, so reordering MusicFilterType constants changes
        // which filter each entry selects.
        list.add(MusicEffectInfo(name[1], MUSIC_FILTER_NORMAL.ordinal))
        list.add(MusicEffectInfo(name[2], MUSIC_FILTER_BOY.ordinal))
        list.add(MusicEffectInfo(name[3], MUSIC_FILTER_GIRL.ordinal))
        list.add(MusicEffectInfo(name[4], MUSIC_FILTER_MONSTER.ordinal))
        list.add(MusicEffectInfo(name[5], MUSIC_FILTER_CARTOON.ordinal))
        list.add(MusicEffectInfo(name[6], MUSIC_FILTER_REVERB.ordinal))
        list.add(MusicEffectInfo(name[7], MUSIC_FILTER_ECHO.ordinal))
        list.add(MusicEffectInfo(name[8], MUSIC_FILTER_ROOM.ordinal))
        list.add(MusicEffectInfo(name[9], MUSIC_FILTER_DANCE.ordinal))
        list.add(MusicEffectInfo(name[10], MUSIC_FILTER_KTV.ordinal))
        list.add(MusicEffectInfo(name[11], MUSIC_FILTER_FACTORY.ordinal))
        list.add(MusicEffectInfo(name[12], MUSIC_FILTER_ARENA.ordinal))
        list.add(MusicEffectInfo(name[13], MUSIC_FILTER_ELECTRI.ordinal))
        return list
    }
}
