/*
 * Hosts MixedModeFragment in a bare FragmentActivity, picks a mode from its list and then backs
 * out, recording every callback's parameters in the blend field. The old blend is set to null
 * before the fragment is added, so confirming the discard must hand null back through onCancel,
 * overwriting the Overlay that onChange previewed.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.fragment.MixedModeFragment;
import com.alvaza.models.BlendParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The blend-mode menu changes the blend of the media its host hands it, and asks before a change is dropped. */
@RunWith(RobolectricTestRunner.class)
public class MixedModeTest {
    private BlendParameters blend;

    @Test
    public void aPickedModeIsPreviewedAndBackingOutAfterAskingRestoresTheOldOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MixedModeFragment fragment = MixedModeFragment.newInstance();
        // Null is the blend handed back when the change is dropped, which the final assertNull
        // checks.
        fragment.setOldBlend(null);
        fragment.setListener(new MixedModeFragment.OnMixedModeListener() {
            @Override
            public void onChange(BlendParameters parameters) {
                blend = parameters;
            }

            @Override
            public void onCancel(BlendParameters parameters) {
                blend = parameters;
            }

            @Override
            public void onSure() {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv_data);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The list needs a size and a layout before it binds the view holders clicked below.
        rv.layout(0, 0, 1080, 300);
        assertEquals(11, rv.getAdapter().getItemCount());
        // none, screen, darken, overlay: the fourth item overlays
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(blend.equals(new BlendParameters.Overlay()));

        // With a change pending, back returns -1 and opens a confirm dialog instead of closing.
        assertEquals(-1, fragment.onBackPressed());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming drops the preview; the idle that follows lets the resulting onCancel reach
        // the listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(blend);
    }
}
