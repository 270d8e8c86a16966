/*
 * Test helpers that write and read UTF-8 text files, check through /proc/self/fd whether this
 * process still has a file open, and list zip entries as a sorted map of name to content. Zip
 * content is decoded as ISO-8859-1, which maps each byte to one char, so an inner zip's string
 * converts back to its exact bytes.
 */
package com.example.localuploadarchive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files for the tests: writing text, and reading a zip's entries.
 */
class TestFiles {
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Whether this process still holds the file open (Linux's /proc).
     */
    static boolean isOpen(File file) throws IOException {
        Path path = file.toPath().toRealPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Each fd entry is a symlink to an opened file, and comparing with the real path
                // lets relative or symlinked arguments match. A descriptor closed during the scan
                // throws and is skipped.
                if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /**
     * Each entry's name with its content as text.
     */
    static Map<String, String> entries(File zip) throws IOException {
        try (InputStream in = new FileInputStream(zip)) {
            return entries(in);
        }
    }

    /**
     * The entries of a zip stored inside another.
     */
    static Map<String, String> entries(File zip, String innerZip) throws IOException {
        String inner = entries(zip).get(innerZip);
        // Throws NullPointerException when the outer zip has no entry named innerZip.
        return entries(new ByteArrayInputStream(inner.getBytes(StandardCharsets.ISO_8859_1)));
    }

    private static Map<String, String> entries(InputStream in) throws IOException {
        // TreeMap keeps names sorted, and a repeated name keeps the last entry's content.
        Map<String, String> entries = new TreeMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        return entries;
    }
}
