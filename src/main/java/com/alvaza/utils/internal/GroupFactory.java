package com.alvaza.utils.internal;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Builds the group a custom draw shows one media in: the media's visual over the custom draw's
 * span (seconds), on a canvas of the given size; a video's own sound goes to the audio list.
 */
public class GroupFactory {

    public static MGroup createGroup(float timelineFrom, float duration, MediaObject media, BaseVirtual.Size canvasSize,
                                     List<AudioObject> audios) {
        MGroup group = new MGroup();
        int from = MiscUtils.s2ms(timelineFrom), to = MiscUtils.s2ms(timelineFrom + duration);
        group.setTimelineRange(from, to);
        if (canvasSize != null) {
            group.setSize(canvasSize.width, canvasSize.height);
        }
        ImageObject visual = MediaController.createVisual(media);
        group.addChild(visual);
        visual.setGroup(group);
        if (visual instanceof VideoObject && ((VideoObject) visual).hasAudio() && !media.isAudioMute()) {
            AudioObject audio = new AudioObject(media.getMediaPath());
            audio.setFromVideo(true);
            audio.setTrimRange(visual.getTrimStart(), visual.getTrimEnd());
            audio.setTimelineRange(from, to);
            audio.setMixFactor(media.getMixFactor());
            media.addBindedAudioObjectInternal(audio);
            audios.add(audio);
        }
        group.prepare(true);
        return group;
    }
}
