/*
 * Checks small model and utility rules without a device: enum lookup by ordinal, a parcel round
 * trip of SimpleAnimation, MiscUtils time and rectangle arithmetic, VideoConfig export sizing and
 * the PlayerListener error overloads. Each test builds its own inputs and shares no state with the
 * others, and Robolectric supplies the Android Rect, RectF and Parcel classes.
 */
package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.PlayerControl;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreModelsTest {

    @Test
    public void musicFilterTypeFromOrdinalFallsBackToNormal() {
        for (MusicFilterType type : MusicFilterType.values()) {
            // valueOf(int) is an overload separate from the enum's String valueOf, and every
            // ordinal must map back to its own constant.
            assertEquals(type, MusicFilterType.valueOf(type.ordinal()));
        }
        // The values just outside the range on both sides, -1 and values().length, must give
        // MUSIC_FILTER_NORMAL rather than throw.
        assertEquals(MusicFilterType.MUSIC_FILTER_NORMAL, MusicFilterType.valueOf(-1));
        assertEquals(MusicFilterType.MUSIC_FILTER_NORMAL, MusicFilterType.valueOf(MusicFilterType.values().length));
    }

    @Test
    public void captionAnimationSurvivesAParcel() {
        SimpleAnimation in = new SimpleAnimation(7, 1.5f, true, 0.25f);
        Parcel p = Parcel.obtain();
        p.writeParcelable(in, 0);
        // Rewinds to the start of the parcel, because without it the read would begin after the
        // data just written.
        p.setDataPosition(0);
        SimpleAnimation out = p.readParcelable(SimpleAnimation.class.getClassLoader());
        p.recycle();
        assertEquals(7, out.getAnimId());
        assertEquals(1.5f, out.getDuration(), 0);
        assertTrue(out.isKok());
        assertEquals(0.25f, out.getCycleDuration(), 0);
        // This constructor takes the speed as its third argument and the flag last, unlike the one
        // above, and copy() must carry that speed over.
        assertEquals(2f, new SimpleAnimation(3, 1f, 2f, false).copy().getSpeed(), 0);
    }

    @Test
    public void timeAndFitMaths() {
        assertEquals(290, MiscUtils.s2ms(0.29f));
        assertEquals(1.5f, MiscUtils.ms2s(1500), 0);

        Rect r = new Rect();
        MiscUtils.fixClipRect(1f, 1920, 1080, r);
        // A square crop of a 1920x1080 frame keeps the full height and is centred across: (1920 -
        // 1080) / 2 = 420, so it spans 420 to 1500.
        assertEquals(new Rect(420, 0, 1500, 1080), r);
        MiscUtils.fixClipRect(16 / 9f, 1080, 1920, r);
        // On a 1080x1920 frame, 1080 / (16/9) = 607.5; the expected rect is 608 tall and centred,
        // (1920 - 608) / 2 = 656.
        assertEquals(new Rect(0, 656, 1080, 1264), r);

        RectF show = new RectF();
        MiscUtils.fixShowRectByExpanding(2f, 100, 100, show);
        // The show rect is measured in units of the frame: a 2:1 picture on a square 100x100 frame
        // is twice as wide, so it spans -0.5 to 1.5 across and 0 to 1 down.
        assertEquals(new RectF(-0.5f, 0, 1.5f, 1), show);

        // Dividing by 4 gives 4000/4 = 1000 and 3000/4 = 750, which still cover 1000x700, so the
        // sample size is 4; an 800x600 source is already smaller than the target and gets 1.
        assertEquals(4, MiscUtils.getInSampleSize(4000, 3000, 1000, 700));
        assertEquals(1, MiscUtils.getInSampleSize(800, 600, 1000, 700));
    }

    @Test
    public void exportSizeKeepsTheShortSideAndEvenSides() {
        VideoConfig config = new VideoConfig();
        config.setAspectRatio(720, 16 / 9f);
        assertEquals(1280, config.getVideoWidth());
        assertEquals(720, config.getVideoHeight());
        config.setAspectRatio(720, 3 / 4f);
        assertEquals(720, config.getVideoWidth());
        assertEquals(960, config.getVideoHeight());
        // At 16:9, 720 stays the short side and 720 * 16/9 = 1280; at 3:4 the short side is the
        // width. A square at the odd 721 comes out at the even 722.
        config.setAspectRatio(721, 1f);
        assertEquals(722, config.getVideoHeight());
    }

    @Test
    public void playerErrorWithMessageReachesTheTwoArgumentHandler() {
        final int[] got = new int[2];
        PlayerControl.PlayerListener listener = new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                got[0] = what;
                got[1] = extra;
                return true;
            }
        };
        // The anonymous listener overrides only the two-argument onPlayerError, so this
        // three-argument call must forward what and extra to it and return its result.
        assertTrue(listener.onPlayerError(-101, 3, "gl"));
        assertEquals(-101, got[0]);
        assertEquals(3, got[1]);
    }
}
