/*
 * Runs DownLoadUtils against a local JDK HttpServer. One download asks for a file the server has,
 * and the other asks for a path the server has no handler for. Each reports into its own slot of a
 * shared array. The downloads finish off the test thread, so the test polls with short sleeps and
 * idles the main looper so that callbacks posted there can run.
 */
package com.alvaza.base.downfile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /pack.zip has a handler. Any other path, such as /none.zip, gets the server's 404,
        // which the test expects to be reported as ERROR_HTTP.
        server.createContext("/pack.zip", exchange -> {
            byte[] body = "zip bytes".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadsToTheFileAndReportsMissingOnesAsFailed() throws Exception {
        // The t folder does not exist yet, so a successful download has to create the parent
        // directory itself.
        File saveTo = new File(tmp.getRoot(), "t/pack.zip");
        final String[] result = new String[2];
        // The second constructor argument is the key echoed back in every callback: 3 for this
        // download and 4 for the missing one.
        new DownLoadUtils(null, 3, base + "/pack.zip", saveTo.getPath()).DownFile(new Listener(result, 0));
        new DownLoadUtils(null, 4, base + "/none.zip", new File(tmp.getRoot(), "none.zip").getPath())
                .DownFile(new Listener(result, 1));
        // Polls for up to 300 rounds of 10 ms, about 3 s, until both slots are filled.
        for (int i = 0; i < 300 && (result[0] == null || result[1] == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3 " + saveTo.getPath(), result[0]);
        assertEquals("zip bytes", new String(Files.readAllBytes(saveTo.toPath())));
        assertEquals("failed 4 " + DownLoadUtils.ERROR_HTTP, result[1]);
        // A failed download leaves no file at its target path.
        assertFalse(new File(tmp.getRoot(), "none.zip").exists());
    }

    /**
     * Stores each outcome as a string in its slot, so one comparison checks both the kind of
     * callback and its arguments; progress reports are ignored.
     */
    private static class Listener implements IDownListener {
        private final String[] result;
        private final int slot;

        Listener(String[] result, int slot) {
            this.result = result;
            this.slot = slot;
        }

        @Override
        public void onFailed(long key, int code) {
            result[slot] = "failed " + key + " " + code;
        }

        @Override
        public void onProgress(long key, int progress) {
        }

        @Override
        public void Finished(long key, String saveTo) {
            result[slot] = key + " " + saveTo;
        }

        @Override
        public void Canceled(long key) {
            result[slot] = "canceled " + key;
        }
    }
}
