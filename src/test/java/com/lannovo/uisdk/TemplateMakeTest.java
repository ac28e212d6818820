/*
 * Robolectric tests of making a template from a work, against StubServer. TemplateMakeActivityVM's
 * init lists the work's tracks, next builds the TemplateInfo from them, and processTemplate writes
 * and uploads the template, reporting the outcome through hideLoading. TemplateActivityVM then
 * lists the sorts and their templates back. Other tests open the made file.zip to read its
 * config.json, upload a picture whose file name has no extension, and send blur values through
 * TemplateMedia's JSON reading and writing.
 */
package com.lannovo.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lannovo.bean.SortBean;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.IMediaParamImp;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.data.vm.template.TemplateMakeActivityVM;
import com.lannovo.uisdk.util.helper.FilterUtil;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.VisualFilterConfig;
import com.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Making a template of a work: its tracks are listed, locked and grouped, the template is written
 * and uploaded, and the template server lists it back.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateMakeTest {
    /**
     * Media copies go into this application's files folder.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Copies a stub picture into the files folder, replacing any earlier copy, and wraps the copy
     * in a PEImageObject.
     */
    private PEImageObject media(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.copy(new File("stubs/data/files/img/" + name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new PEImageObject(app, file.getPath());
    }

    @Test
    public void aTemplateMadeOfAWorkIsUploadedAndListedBack() throws Exception {
        StubServer.start();
        VirtualIImageInfo work = new VirtualIImageInfo();
        work.getExtImageInfo().setBackground(media("lake.jpg"));
        work.setCollageInfos(Arrays.asList(new CollageInfo(media("face.jpg")), new CollageInfo(media("city.jpg"))));

        TemplateMakeActivityVM model = new TemplateMakeActivityVM(app);
        model.init(work);
        List<ReplaceMedia> tracks = model.getListMutableLiveData().getValue();
        // title rows, the background and the two pictures-in-picture
        assertEquals(Arrays.asList("背景", "画中画"), model.getLiveTrackList().getValue());
        assertEquals(5, tracks.size());
        assertEquals(ReplaceType.TypeTitle, tracks.get(0).getMediaType());
        // Three pictures: the background and the two collage pictures.
        assertEquals(3, (int) model.getPictureNum().getValue());
        // Row 1 is the background row; row 4 is the second collage picture.
        tracks.get(1).setLocking(true);
        tracks.get(4).setLockingType(LockingType.LockingImage);

        model.next(work, false, tracks);
        TemplateInfo info = model.getTemplateInfoMutableLiveData().getValue();
        // the locked background is not counted; the pictures-in-picture are
        assertEquals(2, info.getBase().mPictureNeed);
        assertEquals(2, info.getPipList().size());

        // The name "Made here" and the sort "Mine" are what the list checks below look for.
        model.processTemplate(work, 720, 1280, "Made here", "two pictures", "Mine");
        // true means the upload succeeded.
        assertTrue(TemplateListTest.await(model.getHideLoading()));

        TemplateActivityVM list = new TemplateActivityVM(app);
        list.loadSort();
        SortBean sort = null;
        for (SortBean bean : TemplateListTest.await(list.getSortData())) {
            // The last sort named Mine wins; if none is found, sort stays null.
            if (bean.getName().equals("Mine")) sort = bean;
        }
        list.loadData(sort);
        TemplateShowInfo made = TemplateListTest.await(list.getData()).get(0);
        assertEquals("Made here", made.getName());
        // The info text follows the picture need of 2 and has no text part.
        assertEquals(" Picture:2", made.getInfo());
    }

    @Test
    public void anUploadAfterARefusedOneSendsWhatWasMadeThisTime() throws Exception {
        StubServer.start();
        VirtualIImageInfo work = new VirtualIImageInfo();
        work.getExtImageInfo().setBackground(media("lake.jpg"));
        TemplateMakeActivityVM model = new TemplateMakeActivityVM(app);
        model.init(work);
        model.next(work, false, model.getListMutableLiveData().getValue());
        // the server refuses a template without a name
        model.processTemplate(work, 720, 1280, "", "one picture", "Mine");
        // false marks the refused upload.
        assertFalse(TemplateListTest.await(model.getHideLoading()));
        // Cleared so that the next await waits for the second upload instead of returning the
        // stale false at once.
        model.getHideLoading().setValue(null);
        model.processTemplate(work, 720, 1280, "Named", "one picture", "Mine");
        assertTrue(TemplateListTest.await(model.getHideLoading()));

        // The zip written this time must carry the second name in its config.json.
        try (ZipFile zip = new ZipFile(new File(model.getTemplateInfoMutableLiveData().getValue().getPath(), "file.zip"))) {
            String config = new String(zip.getInputStream(zip.getEntry("config.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(config, config.contains("\"name\":\"Named\""));
        }
    }

    /** Makes a one-picture template of the work and waits until it is uploaded. */
    private TemplateMakeActivityVM make(VirtualIImageInfo work, String name) throws Exception {
        TemplateMakeActivityVM model = new TemplateMakeActivityVM(app);
        model.init(work);
        // Every track is passed on unchanged, so the single background picture is not locked.
        model.next(work, false, model.getListMutableLiveData().getValue());
        model.processTemplate(work, 720, 1280, name, "one picture", "Mine");
        assertTrue(TemplateListTest.await(model.getHideLoading()));
        return model;
    }

    @Test
    public void theWorksSharpnessIsSavedOnTheTemplatesScale() throws Exception {
        StubServer.start();
        VirtualIImageInfo work = new VirtualIImageInfo();
        work.getExtImageInfo().setBackground(media("lake.jpg"));
        IMediaParamImp adjust = new IMediaParamImp();
        // 0.75 of the way from -4 to 4 is 2.
        adjust.setSharpen(0.75f);
        work.getExtImageInfo().setAdjust(new FilterInfo(adjust));
        TemplateMakeActivityVM model = make(work, "Sharp");

        try (ZipFile zip = new ZipFile(new File(model.getTemplateInfoMutableLiveData().getValue().getPath(), "file.zip"))) {
            String config = new String(zip.getInputStream(zip.getEntry("config.json")).readAllBytes(), StandardCharsets.UTF_8);
            // 0.75 on the editor's 0..1 scale is 2 on the template's -4..4 scale, as the media's own adjustments are stored
            assertTrue(config, config.contains("\"sharpness\":2,"));
        }
    }

    @Test
    public void aPictureWithoutAnExtensionIsWrittenIntoTheTemplate() throws Exception {
        StubServer.start();
        File file = new File(app.getFilesDir(), "lake");
        Files.copy(new File("stubs/data/files/img/lake.jpg").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        VirtualIImageInfo work = new VirtualIImageInfo();
        work.getExtImageInfo().setBackground(new PEImageObject(app, file.getPath()));
        // make asserts that the upload succeeded, so this passes only if the extension-less file
        // is written and sent.
        make(work, "Plain name");
    }

    @Test
    public void aPicturesSwayAndSmoothingReachItsMediaAndComeBackIntoTheTemplate() throws Exception {
        // The copy is placed so that the relative path lake.jpg below resolves inside the files
        // folder.
        media("lake.jpg");
        TemplateMedia item = new TemplateMedia();
        item.readJson(new JSONObject("{\"path\": \"lake.jpg\", \"blurIntensity\": 0.5, \"beautyBlurIntensity\": 0.4}"));
        // The media's path is resolved against the files folder given here.
        PEImageObject picture = item.getData(app.getFilesDir().getPath());
        boolean sway = false;
        for (VisualFilterConfig config : picture.getFilterList()) {
            // The blurIntensity of 0.5 must appear as a Gaussian blur filter whose default value
            // is 0.5.
            sway |= config.getId() == VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR && config.getDefaultValue() == 0.5f;
        }
        assertTrue(sway);

        // The looks go on a picture put in its place, and a template made of it keeps them.
        FilterUtil.applyFilter(picture);
        TemplateMedia back = new TemplateMedia();
        back.setData(picture);
        // The beauty blur value read in from JSON survives applyFilter and is read back into a new
        // TemplateMedia.
        assertEquals(0.4f, back.beautyBlurIntensity, 1e-6);
    }
}
