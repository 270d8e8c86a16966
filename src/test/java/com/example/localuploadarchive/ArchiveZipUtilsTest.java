/*
 * Checks ArchiveZipUtils as these tests show it. zipFile packs a folder under its own name, keeps
 * empty folders as entries ending in /, and leaves out ignored names. getZipSize sums the
 * uncompressed content. unZip reports progress up to 100 and then onDone, or onError for a missing
 * zip. unArchiveZip scales progress by a total and a starting count from the caller, so several
 * archives share one 0 to 100 range.
 */
package com.example.localuploadarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveZipUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Records what unZip and unArchiveZip report.
     */
    private static class Recorder implements UnzipProgressListener {
        final List<Integer> progress = new ArrayList<>();
        boolean done;
        String error;

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onDone() {
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    /**
     * Builds a folder named name whose files each hold their own relative path plus " content",
     * then zips it with no ignores. zipOf("game", "a.txt") therefore holds game/a.txt containing
     * "a.txt content".
     */
    private File zipOf(String name, String... files) throws Exception {
        File src = temp.newFolder(name);
        for (String file : files) {
            TestFiles.write(new File(src, file), file + " content");
        }
        File zip = new File(temp.getRoot(), name + ".zip");
        ArchiveZipUtils.zipFile(src, zip, new ArrayList<String>(), "");
        return zip;
    }

    @Test
    public void zipsTreeLessIgnoredNames() throws Exception {
        File src = temp.newFolder("src");
        TestFiles.write(new File(src, "keep.txt"), "k");
        TestFiles.write(new File(src, "skip.txt"), "s");
        // Differs from skip.txt only in case, to show how each zipFile form matches names.
        TestFiles.write(new File(src, "SKIP.txt"), "S");
        TestFiles.write(new File(src, "sub/skip.txt"), "s");
        new File(src, "empty").mkdirs();

        File single = temp.newFile("single.zip");
        // The single-name form leaves out exactly one of skip.txt and SKIP.txt, per the next
        // assertion, and which one isn't pinned.
        assertTrue(ArchiveZipUtils.zipFile(src, single, "skip.txt", ""));
        Map<String, String> entries = TestFiles.entries(single);
        // Only the first of the two names that match is left out.
        assertTrue(entries.containsKey("src/skip.txt") ^ entries.containsKey("src/SKIP.txt"));
        assertTrue(entries.containsKey("src/keep.txt"));
        // An empty folder is kept as a directory entry ending in /, with empty content.
        assertTrue(entries.containsKey("src/empty/"));

        File listed = temp.newFile("listed.zip");
        assertTrue(ArchiveZipUtils.zipFile(src, listed, Collections.singletonList("skip.txt"), ""));
        // The list form matches names exactly at every depth: skip.txt and sub/skip.txt go and
        // SKIP.txt stays. sub gets no entry of its own once its only file is left out.
        assertEquals(Map.of("src/keep.txt", "k", "src/SKIP.txt", "S", "src/empty/", ""), TestFiles.entries(listed));
    }

    @Test
    public void unZipsWithProgressToDone() throws Exception {
        File zip = zipOf("game", "a.txt", "dir/b.txt");
        // The size is the sum of uncompressed bytes: 13 + 17 = 30 here.
        assertEquals(("a.txt content" + "dir/b.txt content").length(), ArchiveZipUtils.getZipSize(zip.getPath()));
        File out = temp.newFolder("out");
        Recorder recorder = new Recorder();

        ArchiveZipUtils.unZip(zip.getPath(), out.getPath(), recorder);

        assertTrue(recorder.done);
        assertNull(recorder.error);
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        // The first value is below 100 and the last is 100, so more than one value is reported.
        assertTrue(recorder.progress.get(0) < 100);
        // Entries carry the source folder's name, so they land under out/game.
        assertEquals("dir/b.txt content", TestFiles.read(new File(out, "game/dir/b.txt")));
    }

    @Test
    public void unZipReportsErrorsAndSkipsEntriesOutsideTarget() throws Exception {
        Recorder missing = new Recorder();
        ArchiveZipUtils.unZip(temp.getRoot() + "/none.zip", temp.getRoot().getPath(), missing);
        // A missing zip reports onError with its path and never onDone; getZipSize then gives 0
        // instead of failing.
        assertEquals("zip不存在 " + temp.getRoot() + "/none.zip", missing.error);
        assertFalse(missing.done);
        assertEquals(0, ArchiveZipUtils.getZipSize(temp.getRoot() + "/none.zip"));

        File evil = new File(temp.getRoot(), "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
            // This entry climbs out of the target folder; unZip skips it and still extracts the
            // rest and finishes.
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write("x".getBytes());
            zos.putNextEntry(new ZipEntry("inside.txt"));
            zos.write("y".getBytes());
        }
        File out = temp.newFolder("target");
        Recorder recorder = new Recorder();
        ArchiveZipUtils.unZip(evil.getPath(), out.getPath(), recorder);
        assertTrue(recorder.done);
        assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
        assertEquals("y", TestFiles.read(new File(out, "inside.txt")));
    }

    @Test
    public void unArchiveZipSpansArchivesWithCallersTotal() throws Exception {
        File first = zipOf("first", "a.txt");
        File second = zipOf("second", "b.txt");
        long firstSize = ArchiveZipUtils.getZipSize(first.getPath());
        // Both archives hold one 13-byte file, so the first ends at 13 of 26, that is 50%.
        long total = firstSize + ArchiveZipUtils.getZipSize(second.getPath());
        File out = temp.newFolder("out");

        Recorder recorder = new Recorder();
        ArchiveZipUtils.unArchiveZip(first.getPath(), out.getPath(), total, 0, recorder);
        assertEquals(50, (int) recorder.progress.get(recorder.progress.size() - 1));
        // Starting from firstSize, this call runs from 50 up to 100.
        ArchiveZipUtils.unArchiveZip(second.getPath(), out.getPath(), total, firstSize, recorder);
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertTrue(recorder.done);
        assertEquals("b.txt content", TestFiles.read(new File(out, "second/b.txt")));
    }
}
