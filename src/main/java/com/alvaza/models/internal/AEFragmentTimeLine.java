/*
 * Places one animation fragment on an editor timeline, holding its start time, its trimmed window
 * in the source and the player that renders it. The constructor turns trim seconds into fractions
 * of the source duration and then settles the timeline duration through setTiming. draw turns a
 * timeline progress into a source progress in one of three ways: through the trim window, through
 * computeProgress when a flexible time parameter is set, or by looping when the end is open. It
 * then has the player render that frame. createPlayer must run first: without a player, draw and
 * the player setters do nothing, and syncPlayer cannot work.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.animation.core.AEFragmentPlayer;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.FlexibleTimeParam;
import com.alvaza.utils.internal.ProgressPoint;

import java.util.ArrayList;
import java.util.List;

public class AEFragmentTimeLine implements AETimelineItem {
    private String tag = "AEFragTimeLineInfo";
    public final boolean fixed;
    public final AEFragmentInfoImpl info;

    /**
     * Fractions of the source duration; actualDurationProgress is always end minus start, since
     * setTrimProgress writes all three together.
     */
    private float trimStartProgress = 0f, trimEndProgress = 1f, actualDurationProgress = 1f;
    private transient List<MGroup> groups; // 保存每一帧需要绘制的图层
    // 保存已经解析了的动画节点
    private List<ProgressPoint> progressPoints;
    /**
     * Passed to the player along with progressPoints by syncPlayer, and cleared by release.
     */
    private List<ProgressPoint> timePoints;
    private List<AudioObject> audios;

    private FlexibleTimeParam timeParam;
    private boolean active;
    /**
     * Trim values in source seconds, clamped at construction; setTrimProgress and release leave
     * them unchanged.
     */
    private float trimStart, trimEnd;
    private float duration;
    private float startTime;
    private transient AEFragmentPlayer player;
    /**
     * The offscreen bitmap from the latest render-type-1 draw, kept until the next such draw or
     * release recycles it.
     */
    private BitmapEx cachedBitmap = null;
    /**
     * Set by setTiming when the end time is NaN or infinite; draw then loops the source instead of
     * using the trim window.
     */
    private boolean openEnded;
    public boolean firstFragment;
    private boolean useTimeline;

    public AEFragmentTimeLine(AEFragmentInfoImpl info, float startTime, float trimStart, float trimEnd, FlexibleTimeParam timeParam,
                              boolean fixed) {
        this.fixed = fixed;
        this.info = info;
        this.startTime = startTime;
        this.groups = new ArrayList<>();
        this.progressPoints = new ArrayList<>();
        this.timePoints = new ArrayList<>();
        this.audios = new ArrayList<>();
        // Example with a 10 s source, trimStart 2 and trimEnd 6: both are in range, the window
        // becomes 0.2 to 0.6 and the duration 4 s. A trimEnd of 0 or less means no trim, and the
        // full source is used.
        if (trimEnd > 0) {
            trimStart = Math.max(0, Math.min(trimStart, getSourceDuration()));
            trimEnd = Math.max(0, Math.min(trimEnd, getSourceDuration()));
            this.trimStart = trimStart;
            this.trimEnd = trimEnd;
            this.setTrimProgress(trimStart / getSourceDuration(), trimEnd / getSourceDuration());
        } else {
            this.duration = getSourceDuration();
            this.trimStart = 0;
            this.trimEnd = duration;
            setTrimProgress(0, 1);
        }
        // An end of duration plus start makes setTiming arrive at the same duration, unless that
        // end is 0 or less (a zero-length trim starting at 0), in which case the full source
        // duration is used.
        this.setTiming(startTime, duration + startTime, timeParam);
    }

    public AEFragmentTimeLine(AEFragmentInfoImpl info, float startTime, float trimStart, float trimEnd, boolean fixed) {
        this(info, startTime, trimStart, trimEnd, null, fixed);
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * The fragment's window in its source, in seconds.
     */
    public float getAEStartTime() {
        return trimStart;
    }

    public float getAEEndTime() {
        return trimEnd;
    }

    public float getTimelineDuration() {
        return getDuration();
    }

    /**
     * The fragment's own sound is left out of the timeline when muted; nothing mutes it yet.
     */
    public boolean isMute() {
        return false;
    }

    public void setFirstFragment(boolean firstFragment) {
        this.firstFragment = firstFragment;
    }

    /**
     * Whether the fragment's media are laid out on the editor's timeline (as groups).
     */
    public void setUseTimeline(boolean useTimeline) {
        this.useTimeline = useTimeline;
    }

    /**
     * Rewinds the player once the fragment has played, to play it again.
     */
    public void restart(boolean firstFragment) {
        setFirstFragment(firstFragment);
        setPlayerTime(0);
    }

    public AEFragmentInfoImpl getFragmentInfo() {
        return info;
    }


    public List<MGroup> getGroups() {
        return groups;
    }

    public List<AudioObject> getAudios() {
        return audios;
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void addAudio(AudioObject audioObject) {
        audios.add(audioObject);
    }

    /**
     * Clears only the per-frame groups and audio and the active flag; the player, points and trim
     * survive, unlike with release.
     */
    public void reset() {
        groups.clear();
        audios.clear();
        active = false;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }

    public List<ProgressPoint> getProgressPoints() {
        return progressPoints;
    }

    public List<ProgressPoint> getTimePoints() {
        return timePoints;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return info;
    }

    protected void setTiming(float startTime, float endTimeValue, FlexibleTimeParam timeParam) {
        this.timeParam = timeParam;
        // A NaN or negative start leaves the previous start time in place.
        if (!Float.isNaN(startTime) && startTime >= 0)
            this.startTime = startTime;
        // An open end gets a placeholder duration of 1; otherwise the duration is end minus start,
        // or the full source duration when the end is 0 or less.
        if (Float.isNaN(endTimeValue) || Float.isInfinite(endTimeValue)) {
            duration = 1f;
            openEnded = true;
        } else {
            openEnded = false;
            if (endTimeValue > 0) {
                duration = endTimeValue - this.startTime;
            } else {
                duration = getSourceDuration();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float timeProgress) {
        if (null != player) {
            float progress = timeProgress;
            if (openEnded) {
                if (timeParam != null) {
                    // The infinite render end keeps computeProgress in its looping branch, so the
                    // fixed tail is never reached.
                    progress = computeProgress(timeParam, getSourceDuration(), Float.POSITIVE_INFINITY, timeProgress);
                } else {
                    float sourceDuration = getSourceDuration();
                    // Here timeProgress is treated as seconds and wrapped: with a 4 s source, 9
                    // gives 9 % 4 = 1, then 1 / 4 = 0.25.
                    progress = (timeProgress % sourceDuration) / sourceDuration;
                }
            } else {
                if (timeParam != null) {
                    // timeProgress is a fraction of the timeline here, so it is multiplied by the
                    // duration to give seconds.
                    progress = computeProgress(timeParam, getSourceDuration(), getDuration(), timeProgress * getDuration());
                } else {
                    // Maps the 0 to 1 timeline progress into the trim window: with a window of 0.2
                    // to 0.6, 0.5 gives 0.2 + 0.5 × 0.4 = 0.4, and the result never passes 0.6.
                    progress = Math.min(trimStartProgress + timeProgress * actualDurationProgress, trimEndProgress);
                }
            }
            player.setProgress(progress);
            // Draws into a new bitmap the size of the target canvas and copies it over; the
            // previous bitmap is recycled only after the new one is drawn, so one offscreen bitmap
            // stays alive between frames.
            if (info.getRenderType() == 1) {
                BitmapEx bitmapEx = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
                Canvas canvasEx = new Canvas(bitmapEx);
                player.draw(canvasEx);
                canvas.drawBitmap(bitmapEx, 0, 0, null);
                if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }
                cachedBitmap = bitmapEx;
            } else {
                player.draw(canvas);
            }
        }
    }

    /**
     * 获取 AE 动画片段时长<br/>
     * 如果使用了 trim 属性, 则只获取剪接后的长度
     *
     * @return 秒
     */
    @Override
    public float getDuration() {
        return duration;
    }

    public float getSourceDuration() {
        return info.getDuration();
    }

    public void release() {
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;

        groups.clear();
        progressPoints.clear();
        timePoints.clear();
        // This also resets the duration to the full source length, since setTrimProgress
        // recomputes it.
        this.setTrimProgress(0, 1);

        if (null != player) {
            player.release();
            player = null;
        }
    }

    public AEFragmentPlayer getPlayer() {
        return player;
    }

    public void syncPlayer() {
        // Requires createPlayer to have run, as the player is used here without a null check.
        player.updatePoints(progressPoints, timePoints, info);
    }

    public void createPlayer(Context context, boolean enableEditModel) {
        // Only the first call builds a player; later calls, even with a different edit mode, keep
        // the existing one.
        if (null == player) {
            player = new AEFragmentPlayer(context);
            player.setEditMode(enableEditModel);
            player.setFragmentInfo(info);
            player.setImagesFolder(info.getImagesFolder());
            player.setComposition(info.getComposition());
        }
    }

    public void setPlayerTime(float time) {
        // Multiplies seconds by 1000, the same factor the fragment info uses to turn its duration
        // into seconds.
        if (null != player)
            player.seekTo(time * 1000);
    }

    public AEFragmentTimeLine setTrimProgress(float startProgress, float endProgress) {
        trimStartProgress = startProgress;
        trimEndProgress = endProgress;
        actualDurationProgress = endProgress - startProgress;
        this.duration = actualDurationProgress * info.getDuration();
        return this;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    public void setPlayerEnabled(boolean enabled) {
        if (null != player) {
            player.setEnabled(enabled);
        }
    }

    public void startPlayer() {
        if (null != player)
            player.start();
    }

    @Override
    public String toString() {
        return "AEFragTimeLineInfo{" +
                "hash=" + hashCode() +
                ", mStartTime=" + startTime +
                ", mTrimStartProgress=" + trimStartProgress +
                ", mTrimEndProgress=" + trimEndProgress +
                ", mActualDurationProgress=" + actualDurationProgress +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * Splits the source into a fixed start, a looping middle of duration minus both fixed parts,
     * and a fixed end that plays once the check time reaches render end minus fixed end. With a 10
     * s source, fixed start 2, fixed end 3, render end 20 and start visibility on: 12 s shifts to
     * 10, wraps to 10 % 5 = 0 and shifts back to 2, giving 0.2; 18 s is 1 s into the tail, giving
     * (10 - 3 + 1) / 10 = 0.8.
     */
    public static float computeProgress(FlexibleTimeParam timeParam, float duration, float renderEndTime, float checkTimeSec) {
        if (Float.isInfinite(checkTimeSec) || !(checkTimeSec >= renderEndTime - timeParam.getFixedEnd())) {
            float scale = duration - timeParam.getFixedStart() - timeParam.getFixedEnd();
            if (timeParam.isFixedStartVisibility()) {
                checkTimeSec = checkTimeSec - timeParam.getFixedStart();
            }
            // With start visibility, times inside the fixed start go negative after the shift,
            // skip the wrap and come back unchanged, so the opening plays once before the loop.
            if (checkTimeSec >= 0)
                checkTimeSec = checkTimeSec % scale;
            if (timeParam.isFixedStartVisibility()) {
                checkTimeSec = checkTimeSec + timeParam.getFixedStart();
            }
            return checkTimeSec / duration;
        } else {
            float lastFixed = renderEndTime - timeParam.getFixedEnd();
            float scaleLastSec = checkTimeSec - lastFixed;
            return (duration - timeParam.getFixedEnd() + scaleLastSec) / duration;
        }
    }
}
