/*
 * Extracts every entry of mZipFile by appending the entry name to the location string, so the
 * location must already end with a path separator. Each entry is streamed through a 2048-byte
 * buffer into a file of that name, which overwrites a file of the same name. Any IOException stops
 * the run and is only logged, leaving the files already written in place.
 */
package de.galrimex.Arbeitskalender;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder; the location ends with a slash.
 */
public class ZipDecompress {
    private final String mZipFile;
    private final String mLocation;

    public ZipDecompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
    }

    public void unzip() {
        byte[] data = new byte[2048];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(mZipFile))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                try (FileOutputStream out = new FileOutputStream(mLocation + entry.getName())) {
                    int count;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not of
                    // the archive, so each entry gets its own file.
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                // Closing the entry before getNextEntry moves on to the next entry's header.
                in.closeEntry();
            }
        } catch (IOException e) {
            Log.e("ZipDecompress", "unzip", e);
        }
    }
}
