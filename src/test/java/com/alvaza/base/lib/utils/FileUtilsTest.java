/*
 * Checks FileUtils against real files in a temporary folder. One test zips a draft folder with
 * some names left out, then unzips it back. Others check the root path unzip returns, and that it
 * refuses an entry that would land outside the target. Further tests cover copies of files and
 * folders that report progress and can be stopped by the listener, deletion, and an asynchronous
 * copy whose end is seen on the main looper. Recorder writes each progress value, and -1 for an
 * error, into a list that the tests inspect.
 */
package com.alvaza.base.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes through FileUtils itself, which must also create any subfolder in the name, such as
     * media/a.txt. The test fails if the write is refused.
     */
    private File write(File dir, String name, String text) {
        File f = new File(dir, name);
        assertTrue(FileUtils.writeText2File(text, f));
        return f;
    }

    @Test
    public void zipLeavesOutTheGivenNamesAndUnzipGivesTheTreeBack() throws IOException {
        File draft = tmp.newFolder("draft");
        write(draft, "config.json", "{\"v\":1}");
        write(draft, "media/a.txt", "A");
        write(draft, "cover.jpg", "C");
        write(draft, ".nomedia", "");
        // The zip is written inside the very folder it packs, which is why file.zip is among the
        // names left out.
        String zip = new File(draft, "file.zip").getPath();

        // The trailing names are left out of the archive, and the assertions below show that none
        // of them comes back after unzip.
        FileUtils.zip(draft.getPath(), zip, ".nomedia", "file.zip", "cover.jpg");
        File out = tmp.newFolder("out");
        // With its files at the archive's top level, unzip returns the target folder itself as the
        // root.
        String root = FileUtils.unzip(zip, out.getPath());

        assertEquals(out.getAbsolutePath(), root);
        assertEquals("{\"v\":1}", FileUtils.readTxtFile(new File(out, "config.json")));
        assertEquals("A", FileUtils.readTxtFile(new File(out, "media/a.txt").getPath()));
        assertFalse(new File(out, "cover.jpg").exists());
        assertFalse(new File(out, ".nomedia").exists());
        assertFalse(new File(out, "file.zip").exists());

        // After the cache folders are cleared, the zip's folder is made again.
        File backup = new File(tmp.getRoot(), "cleared/backup.zip");
        // No names are left out here, and the call must still succeed although the archive's
        // parent folder does not exist yet.
        FileUtils.zip(draft.getPath(), backup.getPath());
        assertTrue(backup.exists());
    }

    @Test
    public void unzipGivesTheSingleTopFolderAndRefusesEntriesOutsideTheTarget() throws IOException {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pack/config.json"));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        File target = tmp.newFolder("t");
        // With one top folder pack/ in the archive, unzip returns that folder's path rather than
        // the target's.
        assertEquals(new File(target, "pack").getAbsolutePath(), FileUtils.unzip(zip.getPath(), target.getPath()));

        File evil = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            // This entry's name climbs one level above the target with ../.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.closeEntry();
        }
        // unzip must throw IOException. escaped.txt must not appear in the temporary root, which
        // is one level above t2.
        try {
            FileUtils.unzip(evil.getPath(), tmp.newFolder("t2").getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }

    @Test
    public void copiesReportProgressToTheEndAndStopWhenTheListenerSaysSo() throws IOException {
        // 40000 'x' characters make a 40000-byte file. The last progress report must be 1000, the
        // scale that Recorder checks as maxLen.
        File src = write(tmp.getRoot(), "big.bin", new String(new char[40000]).replace('\0', 'x'));
        final List<Integer> progress = new ArrayList<>();
        File dst = new File(tmp.getRoot(), "copy/big.bin");
        // The copy goes into a copy folder that does not exist yet, so syncCopyFile has to create
        // it.
        assertTrue(FileUtils.syncCopyFile(src, dst, new Recorder(progress, false)));
        assertEquals(src.length(), dst.length());
        assertEquals(1000, (int) progress.get(progress.size() - 1));

        File stopped = new File(tmp.getRoot(), "stopped.bin");
        // A Recorder that returns true from onProgress stops the copy. The call then returns false
        // and leaves no partial file behind.
        assertFalse(FileUtils.syncCopyFile(src, stopped, new Recorder(new ArrayList<Integer>(), true)));
        assertFalse(stopped.exists());

        File folder = tmp.newFolder("f");
        write(folder, "sub/x.txt", "X");
        // A folder copy accepts a null listener, and the sub folder is recreated under g.
        FileUtils.syncCopyFolder(folder, new File(tmp.getRoot(), "g"), null);
        assertEquals("X", FileUtils.readTxtFile(new File(tmp.getRoot(), "g/sub/x.txt")));
        FileUtils.deleteAll(folder);
        assertFalse(folder.exists());
        // readTxtFile gives null for a file that no longer exists instead of throwing.
        assertNull(FileUtils.readTxtFile(new File(folder, "sub/x.txt")));
    }

    @Test
    public void aFolderCopyThatCannotWriteAFileReportsAnError() throws IOException {
        File folder = tmp.newFolder("src");
        write(folder, "a.txt", "A");
        File target = tmp.newFolder("dst");
        // A folder stands where the file is to be written.
        assertTrue(new File(target, "a.txt").mkdirs());
        List<Integer> progress = new ArrayList<>();
        // a.txt cannot be written where a folder stands. The last report is therefore -1 from
        // onError, and 1000 is never reached.
        FileUtils.syncCopyFolder(folder, target, new Recorder(progress, false));
        assertEquals(-1, (int) progress.get(progress.size() - 1));
        assertFalse(progress.contains(1000));
    }

    @Test
    public void asyncCopyEndsOnTheMainThread() throws Exception {
        File src = write(tmp.getRoot(), "v.mp4", "video");
        File dst = new File(tmp.getRoot(), "out.mp4");
        final List<Integer> progress = new ArrayList<>();
        // AsyncCopyFile returns at once. The loop waits up to about 2 s, 200 rounds of 10 ms, and
        // idles the main looper each round so that reports posted there are delivered.
        FileUtils.AsyncCopyFile(src, dst, new Recorder(progress, false));
        for (int i = 0; i < 200 && !progress.contains(1000); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress.contains(1000));
        assertEquals("video", FileUtils.readTxtFile(dst));
    }

    /**
     * Records every progress value, and -1 for onError. Each onProgress returns the stop flag, so
     * true asks the copy to stop.
     */
    private static class Recorder implements FileUtils.IExport2 {
        private final List<Integer> progress;
        private final boolean stop;

        Recorder(List<Integer> progress, boolean stop) {
            this.progress = progress;
            this.stop = stop;
        }

        @Override
        public void onError() {
            progress.add(-1);
        }

        @Override
        public boolean onProgress(int curValue, int maxLen) {
            // Every report must use a scale of 1000, so a value of 1000 means the copy is done.
            assertEquals(1000, maxLen);
            progress.add(curValue);
            return stop;
        }
    }
}
