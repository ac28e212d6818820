/*
 * Describes one scene of a timeline: an ordered media list, a layout mode, a background colour or
 * media, and engine state. Its length follows from the media and the mode. It can be deep-copied
 * and parcelled, but the AE fragments and engine state are not written to the parcel.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.ExtScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One scene of a video timeline: its media, shown one after another, or all at once in
 * COMBINATION_MODE (the scene then lasts as long as its longest media).
 */
public class Scene implements Parcelable {
    /**
     * getAllMedia returns this list itself, so changes a caller makes to it change the scene.
     */
    private final List<MediaObject> media = new ArrayList<>();
    private PermutationMode permutationMode;
    private final transient List<AEFragmentTimeLine> aeFragments = new ArrayList<>();
    private int background;
    private MediaObject backgroundMedia;
    /**
     * Made only when first asked for; copy() and the parcel constructor leave it null, so each
     * copy gets a new one.
     */
    private transient ExtScene extScene;

    public Scene() {
    }

    /** Adds the file as a media; a missing file is refused. */
    public MediaObject addMedia(String path) throws InvalidArgumentException {
        // A null path or a file that does not exist fails before any media is made, so the list
        // never gets that entry.
        if (path == null || !new File(path).exists()) {
            throw new InvalidArgumentException("media not exists: " + path);
        }
        MediaObject mediaObject = new MediaObject(path);
        addMedia(mediaObject);
        return mediaObject;
    }

    public Scene addMedia(MediaObject mediaObject) {
        // A null media is silently skipped, but the scene is still returned for chaining.
        if (mediaObject != null) {
            media.add(mediaObject);
        }
        return this;
    }

    public List<MediaObject> getAllMedia() {
        return media;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public Scene setPermutationMode(PermutationMode permutationMode) {
        this.permutationMode = permutationMode;
        return this;
    }

    /** The played length (s): the sum of the media, or the longest in COMBINATION_MODE. */
    public float getDuration() {
        // For media of 2 s and 3 s, the sum gives 5 s, while COMBINATION_MODE gives 3 s. A null
        // mode also sums, and an empty scene gives 0.
        float total = 0;
        for (MediaObject m : media) {
            total = permutationMode == PermutationMode.COMBINATION_MODE ? Math.max(total, m.getDuration()) : total + m.getDuration();
        }
        return total;
    }

    /**
     * Hands the same list to every media. The scene's background media is not included.
     */
    public void changeFilterList(List<VisualFilterConfig> list) {
        for (MediaObject m : media) {
            m.changeFilterList(list);
        }
    }

    /** The colour (ARGB) shown under the scene's media; 0 for none. */
    public Scene setBackground(int color) {
        background = color;
        return this;
    }

    public int getBackground() {
        return background;
    }

    /** A media (a sky, say) shown under the scene's media; null for none. */
    public Scene setBackground(MediaObject media) {
        backgroundMedia = media;
        return this;
    }

    public MediaObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public List<AEFragmentTimeLine> getAllAEFragmentList() {
        return aeFragments;
    }

    /** The engine-side state of the scene, made when the scene is first built. */
    public ExtScene getExtScene() {
        if (extScene == null) {
            extScene = new ExtScene();
        }
        return extScene;
    }

    public Scene copy() {
        // Media and background media are copied one by one, but the AE fragment entries are shared
        // with this scene.
        Scene copy = new Scene();
        for (MediaObject m : media) {
            copy.media.add(m.copy());
        }
        copy.permutationMode = permutationMode;
        copy.background = background;
        copy.backgroundMedia = backgroundMedia == null ? null : backgroundMedia.copy();
        copy.aeFragments.addAll(aeFragments);
        return copy;
    }

    protected Scene(Parcel in) {
        in.readTypedList(media, MediaObject.CREATOR);
        int mode = in.readInt();
        // -1 stands for a null mode. Any other value must be a valid ordinal, or the array lookup
        // throws.
        permutationMode = mode < 0 ? null : PermutationMode.values()[mode];
        background = in.readInt();
        backgroundMedia = in.readParcelable(MediaObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(media);
        // Writes the fields in the order the parcel constructor reads them back. Adding a field
        // means changing both.
        dest.writeInt(permutationMode == null ? -1 : permutationMode.ordinal());
        dest.writeInt(background);
        dest.writeParcelable(backgroundMedia, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
