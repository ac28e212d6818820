/*
 * Runs a template from detail to use screen: TemplateDetailActivity fetches the first listed
 * template, passes its picture slots to AlbumActivity, and starts TemplateUseActivity with the
 * filled slots, handing its "edit_result" back as its own result. The other tests open
 * TemplateUseActivity directly on the unpacked trip template through TemplateData, TemplateImp and
 * TemplateUseContract, then tap its slot list. Activity results are fed in with receiveResult.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lannovo.album.api.AlbumSdkInit;
import com.lannovo.album.api.AlbumTemplateContracts;
import com.lannovo.album.uisdk.ui.activity.AlbumActivity;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.api.ActivityResultContract.TemplateUseContract;
import com.lannovo.uisdk.ui.template.TemplateDetailActivity;
import com.lannovo.uisdk.ui.template.TemplateUseActivity;
import com.lannovo.uisdk.ui.template.adapter.ReplaceMediaAdapter;
import com.lannovo.uisdk.ui.template.helper.TemplateData;
import com.lannovo.uisdk.ui.template.helper.TemplateHelper;
import com.lannovo.uisdk.ui.template.helper.TemplateImp;
import com.alvaza.models.PEImageObject;
import com.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Detail → album slots → use: a template is downloaded and unzipped, its slots go to the album,
 * the filled slots start the use screen, and its result comes back as "edit_result".
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateUseTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Idles the main looper before each check and sleeps 20 ms after a miss, for up to 500 rounds,
     * about ten seconds; unlike await it fails with an AssertionError rather than returning null,
     * and any non-null value, such as Boolean true, ends the wait.
     */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aDownloadedTemplateTakesAlbumMediaIntoTheUseScreenAndItsResultReturns() throws Exception {
        StubServer.start();
        // The album SDK is initialised before anything can start AlbumActivity.
        AlbumSdkInit.INSTANCE.init(app, "key", null);
        TemplateActivityVM model = new TemplateActivityVM(app);
        model.loadSort();
        model.loadData(TemplateListTest.await(model.getSortData()).get(0));
        ArrayList<TemplateShowInfo> list = new ArrayList<>(TemplateListTest.await(model.getData()));

        Intent intent = new Intent(app, TemplateDetailActivity.class).putExtra("param_data", list).putExtra("param_ae_position", 0);
        TemplateDetailActivity activity = Robolectric.buildActivity(TemplateDetailActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_detail);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The album intent appears only after the template is fetched and unpacked, so it is
        // awaited below rather than read at once.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_next).performClick();

        // downloaded, unzipped and read: the trip template's two picture slots go to the album
        Intent album = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<RReplaceMedia> slots = album.getParcelableArrayListExtra(AlbumTemplateContracts.TEMPLATE);
        assertEquals(2, slots.size());

        File picked = new File(app.getFilesDir(), "picked.jpg");
        Files.copy(new File("stubs/data/files/img/lake.jpg").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Each slot is filled here as the album would return it, all with the same copied picture.
        for (RReplaceMedia slot : slots) slot.setMediaObject(new PEImageObject(app, picked.getPath()));
        // The result is addressed to the album intent, so the detail screen treats it as the
        // album's answer.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(AlbumTemplateContracts.TEMPLATE, slots));

        Intent use = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lannovo.uisdk.ui.template.TemplateUseActivity", use.getComponent().getClassName());
        List<PEImageObject> media = use.getParcelableArrayListExtra("_param_template_use");
        // The media list is checked at index 1, which holds the picked path.
        assertEquals(picked.getPath(), media.get(1).getMediaPath());
        // TemplateHelper keeps the loaded template statically, so the template read during the
        // fetch is still reachable here and is Trip.
        assertEquals("Trip", TemplateHelper.getData().getTemplateInfo().getBase().mName);

        shadowOf(activity).receiveResult(use, Activity.RESULT_OK, new Intent().putExtra("edit_result", "/out.jpg"));
        // An OK result from the use screen finishes the detail screen and forwards the output path
        // unchanged.
        assertTrue(activity.isFinishing());
        assertEquals("/out.jpg", shadowOf(activity).getResultIntent().getStringExtra("edit_result"));
    }

    /** Taps an item; the adapters let one tap through per 500 ms. */
    private static void click(RecyclerView rv, int position) throws InterruptedException {
        // Waiting 550 ms, just over the 500 ms throttle, lets back-to-back calls each count as a
        // tap; a 400-pixel-high list is enough to bind the rows tapped.
        Thread.sleep(550);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The use screen of the trip template with a picked picture, once its two slots are listed. */
    private TemplateUseActivity useTrip() throws Exception {
        AlbumSdkInit.INSTANCE.init(app, "key", null);
        File lake = new File(app.getFilesDir(), "lake.jpg");
        Files.copy(new File("stubs/data/files/img/lake.jpg").toPath(), lake.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TemplateData data = new TemplateData();
        // setLocalPath returns true once the template folder is read.
        assertTrue(data.setLocalPath(new File("stubs/data/files/templates/trip").getAbsolutePath()));
        ArrayList<PEImageObject> picked = new ArrayList<>();
        picked.add(new PEImageObject(app, lake.getPath()));
        // TemplateImp pairs the read template with the picked media, and the contract turns that
        // pair into the use screen's intent.
        Intent intent = new TemplateUseContract().createIntent(app, new TemplateImp(data, picked));
        TemplateUseActivity activity = Robolectric.buildActivity(TemplateUseActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv_media);
        // Returns once the slot list holds both of the template's entries; anything else keeps
        // waiting.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 ? true : null);
        return activity;
    }

    @Test
    public void theUseScreenRestoresTheTemplateWithThePickedMediaAndASlotOpensItsMenu() throws Exception {
        TemplateUseActivity activity = useTrip();
        RecyclerView rv = activity.findViewById(R.id.rv_media);
        // the template's two pictures-in-picture, the first one filled with the picked picture
        ReplaceMediaAdapter adapter = (ReplaceMediaAdapter) rv.getAdapter();

        // a second tap on the slot the album left empty opens its menu (replace, crop, record)
        click(rv, 1);
        click(rv, 1);
        // The current media's position is 0-based, so 2 means the second slot, the one tapped.
        assertEquals(2, adapter.getCurrentMedia().getPosition() + 1);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aSecondTapOnTheTitleEditsItAndAnEmptiedTitleTakesTheHint() throws Exception {
        TemplateUseActivity activity = useTrip();
        RecyclerView rv = activity.findViewById(R.id.rv_media);
        // This button switches the list to the template's text, so position 0 below is the title.
        activity.findViewById(R.id.brn_text).performClick();
        ReplaceMediaAdapter adapter = (ReplaceMediaAdapter) rv.getAdapter();
        // the title's list: a second tap on it opens the input with its text
        click(rv, 0);
        click(rv, 0);
        EditText input = activity.findViewById(R.id.et_subtitle);
        assertEquals("Our trip", input.getText().toString());
        input.setText("Lake");
        // Typing updates the selected media's text straight away, with no confirm step.
        assertEquals("Lake", adapter.getCurrentMedia().getText());
        input.setText("");
        // An empty entry falls back to the input hint string instead of staying empty.
        assertEquals(activity.getString(R.string.lannovo_template_input_hint), adapter.getCurrentMedia().getText());
    }

    @Test
    public void aTemplateThatCouldNotBeReadClosesTheUseScreen() throws Exception {
        AlbumSdkInit.INSTANCE.init(app, "key", null);
        TemplateData data = new TemplateData();
        // The none folder holds no readable template, so setLocalPath reports false; the use
        // screen is still started with it and no media.
        assertFalse(data.setLocalPath(new File("stubs/data/files/templates/none").getAbsolutePath()));
        Intent intent = new TemplateUseContract().createIntent(app, new TemplateImp(data, new ArrayList<>()));
        TemplateUseActivity activity = Robolectric.buildActivity(TemplateUseActivity.class, intent).setup().get();
        // no restore runs on the missing template info
        Thread.sleep(200);
        // The 200 ms sleep and this idle give the screen's background work time to post back
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
