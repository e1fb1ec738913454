/*
 * Writes a single zip archive at mZipFile with one entry per path in mFiles, named after the
 * file's last path segment, so folder structure is not kept. A second file whose name equals an
 * earlier entry's makes ZipOutputStream throw a ZipException. That exception, like any other
 * IOException, ends the whole run and is only logged, and the archive keeps the entries already
 * written.
 */
package de.galrimex.Arbeitskalender;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the given files into one zip file, each under its own name.
 */
public class ZipCompress {
    private static final int BUFFER = 2048;

    private final String[] mFiles;
    private final String mZipFile;

    public ZipCompress(String[] files, String zipFile) {
        mFiles = files;
        mZipFile = zipFile;
    }

    public void zip() {
        byte[] data = new byte[BUFFER];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mZipFile))) {
            for (String file : mFiles) {
                // Each source file is opened and closed within its own iteration; a missing file
                // throws FileNotFoundException and stops the run here.
                try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
                    out.putNextEntry(new ZipEntry(new File(file).getName()));
                    int count;
                    // Copies in chunks of at most 2048 bytes until read returns -1 at the end of
                    // the file.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("ZipCompress", "zip", e);
        }
    }
}
