/*
 * Returns an id for this installation of the app. On the first call, a random UUID is written to a
 * file in the app's files directory if the file does not exist yet. The file is then read back and
 * the result is cached in a static field, so later calls return the cached value without touching
 * the file.
 */
package de.galrimex.Arbeitskalender;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id of this installation: a random UUID written to the app's files on the first call.
 */
public class MCryptInstall {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Cached id shared by all callers; it is null until the first call succeeds.
     */
    private static String sID = null;

    /**
     * synchronized makes concurrent first calls create and read the file only once.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    // A UUID string is 36 characters, so the file holds 36 bytes.
                    out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                FileInputStream in = new FileInputStream(installation);
                // The buffer is sized from the file's length, so the whole id is read in a single
                // call.
                byte[] bytes = new byte[(int) installation.length()];
                int read = in.read(bytes);
                in.close();
                sID = new String(bytes, 0, read, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Any I/O failure is rethrown unchecked, and sID stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
