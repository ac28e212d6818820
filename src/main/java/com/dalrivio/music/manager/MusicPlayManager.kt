/*
 * Plays one local track at a time through a single shared MediaPlayer and publishes play state and
 * progress as LiveData. setMusic loads, toggles or clears the track, while play and pause drive
 * the player and start or stop a one-second progress poll on the main looper. As a lifecycle
 * observer it pauses on ON_PAUSE and releases on ON_DESTROY, after which the player is null until
 * the next setMusic creates one.
 */
package com.dalrivio.music.manager

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dalrivio.music.bean.MusicInfo
import java.io.IOException

/*
*  音乐播放
 */

object MusicPlayManager : LifecycleObserver {

    private var mediaPlayer: MediaPlayer? = null
    private var musicInfo: MusicInfo? = null
    private val mediaStatueLiveData = MutableLiveData(PlayStatue.STATUE_DEFAULT)
    val musicStatueLiveData: MutableLiveData<PlayStatue>
        get() = mediaStatueLiveData

    private val mediaProgressLiveData = MutableLiveData(0f)

    val musicProgressLiveData: MutableLiveData<Float>
        get() = mediaProgressLiveData

    private const val MSG_PROGRESS = 101
    /**
     * Each progress message posts the position divided by duration and schedules the next message
     * a second later, so polling continues until pause or release removes it; at 30000 of 120000
     * ms it posts 0.25.
     */
    private val mHandler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_PROGRESS) {
                mediaProgressLiveData.postValue(1f * (mediaPlayer?.currentPosition ?: 0) / duration)
                sendEmptyMessageDelayed(MSG_PROGRESS, 1000)
            }

        }
    }


    fun setMusic(music: MusicInfo?) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        //传入空时停止播放
        music ?: let {
            pause()
            musicInfo = null
            mediaStatueLiveData.postValue(PlayStatue.STATUE_DEFAULT)
            return
        }

        // Matching is by network id, so a different object for the same track toggles playback
        // instead of reloading it.
        if (musicInfo?.run { this.networkData.id == music.networkData.id } == true) {
            //当同样的对象传进来
            if (isPlaying()) {
                pause()
            } else {
                play()
            }
            return
        }
        mediaStatueLiveData.postValue(PlayStatue.STATUE_PREPARE)
        mediaPlayer.run {
            // reset returns Unit, so the fallback runs only when mediaPlayer is null.
            mediaPlayer?.reset() ?: run {
                pause()
                musicInfo = null
                mediaStatueLiveData.postValue(PlayStatue.STATUE_DEFAULT)
                return
            }
            musicInfo = music
            mediaPlayer?.setOnPreparedListener { play() }
            mediaPlayer?.setOnCompletionListener {
                mediaStatueLiveData.postValue(PlayStatue.STATUE_PAUSE)
            }
            try {
                mediaPlayer?.setDataSource(music.localPath)
                // prepare blocks the calling thread; on IOException the track is dropped and the
                // player reset, while other exceptions propagate.
                mediaPlayer?.prepare()
            } catch (e: IOException) {
                musicInfo = null
                mediaPlayer?.reset()
                mediaStatueLiveData.postValue(PlayStatue.STATUE_DEFAULT)
            }
        }
    }

    fun isPlaying() =
        musicInfo != null && mediaPlayer != null && mediaPlayer!!.isPlaying

    fun getMusic() :MusicInfo?{
        return musicInfo
    }

    /**
     * With no track this is 1, so the progress division has a nonzero divisor; otherwise it is the
     * player's duration in milliseconds, or 0 when there is no player.
     */
    val duration get() = if (musicInfo == null) 1 else mediaPlayer?.duration ?: 0

    internal fun play() {
        if (!isPlaying()) {
            mediaPlayer?.start()
            mediaStatueLiveData.postValue(PlayStatue.STATUE_START)
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000)
        }
    }

    /**
     * progress is a fraction of the track, so 0.5 of a 200000 ms track seeks to 100000.
     */
    fun seekTo(progress: Float) {
        if (musicInfo != null) {
            mediaPlayer?.seekTo((progress * duration).toInt())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        if (isPlaying()) {
            mediaPlayer?.pause()
            mediaStatueLiveData.postValue(PlayStatue.STATUE_PAUSE)
        }
        // Messages are cleared even when nothing was playing, which stops the progress poll.
        mHandler.removeCallbacksAndMessages(null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {
        musicInfo = null
        mHandler.removeCallbacksAndMessages(null)
        try {
            mediaPlayer?.release()
        } catch (e: Exception) {
            return
        } finally {
            // Runs even after a failed release, so the next setMusic always builds a new player.
            mediaPlayer = null
        }
    }

    enum class PlayStatue {
        STATUE_START, STATUE_PAUSE, STATUE_PREPARE, STATUE_DEFAULT
    }

}
