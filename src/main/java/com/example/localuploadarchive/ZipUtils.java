/*
 * Writes a list of files into a new flat zip, copying each one through a single 8 KB buffer.
 */
package com.example.localuploadarchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Stores the files under their own names, flat, in one new zip at zipPath. An empty list gives
     * a zip that holds nothing.
     */
    public static void zipFiles(List<String> files, String zipPath) throws IOException {
        // Any existing file at zipPath is overwritten; if an exception is thrown, the try closes
        // the stream and leaves a partial zip.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                File file = new File(path);
                // Only the file name is kept, so two listed files with the same name make
                // ZipOutputStream throw a duplicate entry ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream is = new FileInputStream(file)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
