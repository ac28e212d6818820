/*
 * A launcher run as a single Robolectric case. It builds any activity by class name, with extras
 * taken from system properties, and lets it settle. It then renders the decor view into a 1080 by
 * 1920 PNG and prints every visible text. start handles parsing, building, idling, drawing and
 * writing, and printTexts walks the view tree.
 */
package com.valvalin.kapic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs an activity inside Robolectric, writes a PNG of its window
 * to target/start.png and prints the texts on screen. The stub servers (stubs/) start first.
 * -Dstart.activity=class name (MainActivity when not given), -Dstart.extras=key=value;key=value
 * (a value that is a whole number is passed as an int, true/false as a boolean).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.alvaza.matting", "com.alvaza.AlvaZaHelper"}) // their System.loadLibrary is skipped
public class StartActivity {
    @Test
    public void start() throws Exception {
        StubServer.start();
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        Intent intent = new Intent();
        intent.setClassName("com.valvalin.kapic", name);
        String extras = System.getProperty("start.extras", "");
        // Pairs are split on ';'. With the default empty string, the single empty pair is skipped.
        // For example, isQuWu=true;count=3;title=x puts a boolean, an int and a string.
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            // eq <= 0 skips pairs with no '=' (index -1) and pairs with an empty key (index 0).
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // Digits beyond the int range make parseInt throw NumberFormatException, which ends
            // the run.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Twenty rounds of idling with 100 ms sleeps allow about two seconds for stub-server
        // replies, posted from other threads, to reach the screen.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // The decor view is measured and laid out by hand at exact sizes, so the draw has a
        // defined frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates target/ when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + name + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Any view that is not VISIBLE, whether GONE or INVISIBLE, ends the walk for its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts print nothing.
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
