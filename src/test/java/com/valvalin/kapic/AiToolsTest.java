/*
 * Robolectric tests that drive each AI photo screen end to end against the stub servers. Most
 * tests follow the same order: start, then pickPhoto, then showsAndSaves. The screen is built, its
 * image-service token is awaited, and the photo is handed over through Pick. Then the save button
 * is awaited and tapped. ServerConfig.URL and AppImpl.access_token are static state shared by
 * every test, so they are reset around each one.
 */
package com.valvalin.kapic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.common.ServerConfig;
import com.luck.picture.lib.Pick;
import com.stubs.StubServer;
import com.valvalin.kapic.editimg.IdentificationPhotoActivity;
import com.valvalin.kapic.face.FaceChangeAgeActivity;
import com.valvalin.kapic.face.FaceChangeSexActivity;
import com.valvalin.kapic.face.FaceImageDetailActivity;
import com.valvalin.kapic.face.FaceImageZengQiangActivity;
import com.valvalin.kapic.face.FaceResultActivity;
import com.valvalin.kapic.face.ImageStyleActivity;
import com.valvalin.kapic.face.ImageWhiteOrBlackActivity;
import com.valvalin.kapic.face.KaTongActivity;
import com.valvalin.kapic.face.RepairPictureActivity;
import com.valvalin.kapic.face.ReplaceBackgroundActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AI photo tools: a picked photo goes to the stub image service (or cartoon service) and the
 * processed picture is shown and saved; failing replies show the service's error.
 */
@RunWith(RobolectricTestRunner.class)
public class AiToolsTest {
    /**
     * The path is resolved against the working directory, so these tests expect to run from the
     * folder that holds stubs/. MainActivityTest reuses the same photo.
     */
    static final String PHOTO = new File("stubs/data/files/img/face.jpg").getAbsolutePath();
    /**
     * JUnit creates a new instance for each test, so this value is read before that test's body
     * moves the URL. restoreUrl puts it back afterwards.
     */
    private final String url = ServerConfig.URL;

    @Before
    public void startServers() {
        StubServer.start();
        // Cleared so that a token left over from an earlier test cannot satisfy a wait in this
        // one.
        AppImpl.access_token = null;
    }

    @After
    public void restoreUrl() {
        // The failing-reply tests point ServerConfig.URL at a local address or at the gateway
        // path. Without this reset, later tests would inherit that URL.
        ServerConfig.URL = url;
    }

    /**
     * setup() drives the activity through create, start and resume, so its views are ready when
     * the test receives it.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Picks the photo through the screen's add button once its token has come. */
    static void pickPhoto(Activity activity, String path) {
        // Waiting first keeps the tap from racing the screen's token thread.
        Wait.forToken(activity);
        activity.findViewById(R.id.ivAdd).performClick();
        // The ivAdd click registers the picker request, and Pick.pick answers it at once with
        // path.
        Pick.pick(path);
    }

    /** Waits for the result, then saves it. */
    static void showsAndSaves(Activity activity) {
        View save = activity.findViewById(R.id.tvSave);
        // tvSave becoming visible is the sign that the processed picture has arrived. The loader
        // must be gone by that point.
        Wait.until("the processed picture", () -> save.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loadView).getVisibility());
        save.performClick();
        // The save finishes asynchronously, so the toast text is polled instead of read once.
        Wait.until("the saved toast", () -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void pickShowAndSave(Class<? extends Activity> cls, Intent intent) {
        Activity activity = start(cls, intent);
        pickPhoto(activity, PHOTO);
        showsAndSaves(activity);
    }

    @Test
    public void photoToComic() {
        // No pick happens here: the photo arrives as the imgUrl extra together with actionType 1.
        showsAndSaves(start(FaceResultActivity.class, new Intent().putExtra("imgUrl", PHOTO).putExtra("actionType", 1)));
    }

    @Test
    public void definitionEnhance() {
        showsAndSaves(start(FaceImageZengQiangActivity.class, new Intent().putExtra("imgUrl", PHOTO)));
    }

    @Test
    public void colourizeAndDehaze() {
        pickShowAndSave(ImageWhiteOrBlackActivity.class, new Intent());
        // The isQuWu extra reuses the same screen for dehazing. The title is checked before the
        // pick to confirm which mode is running.
        Activity dehaze = start(ImageWhiteOrBlackActivity.class, new Intent().putExtra("isQuWu", true));
        assertEquals("图片去雾", ((TextView) dehaze.findViewById(R.id.tvTitle)).getText().toString());
        pickPhoto(dehaze, PHOTO);
        showsAndSaves(dehaze);
    }

    @Test
    public void cartoonStyles() {
        pickShowAndSave(KaTongActivity.class, new Intent());
    }

    @Test
    public void oldPhotoRepair() {
        pickShowAndSave(RepairPictureActivity.class, new Intent());
    }

    @Test
    public void replaceBackground() {
        pickShowAndSave(ReplaceBackgroundActivity.class, new Intent());
    }

    @Test
    public void faceMergeIntoATemplate() {
        Activity activity = start(FaceImageDetailActivity.class, new Intent()
                .putExtra("imgUrl", ServerConfig.URL + "/files/img/sky.jpg").putExtra("title", "模板"));
        // This screen's token lands in the global AppImpl.access_token, which startServers
        // cleared. The wait therefore only passes on a token fetched in this run.
        Wait.until("the token", () -> AppImpl.access_token != null && !AppImpl.access_token.isEmpty());
        activity.findViewById(R.id.tvDesc).performClick();
        // The dialog opens asynchronously, so it is polled before its select button is tapped.
        Wait.until("the photo dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivSelect).performClick();
        Pick.pick(PHOTO);
        showsAndSaves(activity);
    }

    @Test
    public void ageSexStyleAndIdPhotoByOption() {
        // Each class gets a fresh activity and Intent. The loop stops at the first screen that
        // fails.
        for (Class<? extends Activity> cls : new Class[]{FaceChangeAgeActivity.class, FaceChangeSexActivity.class,
                ImageStyleActivity.class, IdentificationPhotoActivity.class}) {
            pickShowAndSave(cls, new Intent());
        }
    }

    @Test
    public void failingRepliesShowTheServiceErrorAndHideTheLoader() throws IOException {
        // A text file with a .jpg name gets through the picker, but each service answers it with
        // an error.
        File text = File.createTempFile("not-a-photo", ".jpg");
        try (FileWriter w = new FileWriter(text)) {
            w.write("no picture here");
        }
        Activity colourize = start(ImageWhiteOrBlackActivity.class, new Intent());
        pickPhoto(colourize, text.getPath());
        // Colourizing shows a fixed failure text and keeps the save button hidden.
        Wait.until("the error", () -> "制作失败，请重新上传图片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, colourize.findViewById(R.id.tvSave).getVisibility());

        Activity background = start(ReplaceBackgroundActivity.class, new Intent());
        pickPhoto(background, text.getPath());
        // The background and age screens append the service's own message after the failure text,
        // so only the start of the toast is matched.
        Wait.until("the service's message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("制作失败image"));

        Activity age = start(FaceChangeAgeActivity.class, new Intent());
        pickPhoto(age, text.getPath());
        Wait.until("the service's message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("制作失败image"));

        // The URL is switched before the screen starts, so the repair request fails at the
        // network. restoreUrl resets it after the test.
        ServerConfig.URL = "http://127.0.0.1:9";
        Activity repair = start(RepairPictureActivity.class, new Intent());
        repair.findViewById(R.id.ivAdd).performClick();
        Pick.pick(PHOTO);
        View loader = repair.findViewById(R.id.loadView);
        // The loader is visible straight after the pick, before any reply comes back. It must hide
        // once the failure arrives.
        assertEquals(View.VISIBLE, loader.getVisibility());
        Wait.until("the loader to hide after the network failure", () -> loader.getVisibility() == View.GONE);
        assertTrue(repair.findViewById(R.id.tvSave).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aReplyThatIsNotJsonShowsTheFailureAndHidesTheLoader() {
        Activity age = start(FaceChangeAgeActivity.class, new Intent());
        // The token is fetched first from the working URL, and only then is the base moved. This
        // way only the processing request goes to the gateway path.
        Wait.forToken(age);
        // the service answers from behind a gateway with a plain-text error page
        ServerConfig.URL = ServerConfig.URL + "/gateway";
        pickPhoto(age, PHOTO);
        // With no JSON to take a message from, the toast is the bare failure text, matched
        // exactly.
        Wait.until("the failure", () -> "制作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, age.findViewById(R.id.loadView).getVisibility());
    }
}
