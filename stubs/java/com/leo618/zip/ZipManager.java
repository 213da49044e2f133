// Stand-in for the com.leo618 zip library (not served here): writes a real zip with java.util.zip.
package com.leo618.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipManager {
    private ZipManager() {
    }

    /** Zips the files, each under its own name, into zipPath; progress is the share of files done. */
    public static void zip(List<File> files, String zipPath, IZipCallback callback) {
        callback.onStart();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
                callback.onProgress((i + 1) * 100 / files.size());
            }
        } catch (IOException e) {
            callback.onFinish(false);
            return;
        }
        callback.onFinish(true);
    }
}
