package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Per-installation id: a random UUID written once to a file in the app's private files dir and
 * read back on later calls. It is gone after the app data is cleared or the app is reinstalled.
 */
public final class Installation {

    private static final String FILE_NAME = "INSTALLATION";
    private static final String CHARSET = "UTF-8";

    private static String sId;

    private Installation() {
    }

    /**
     * Returns null if the file cannot be written or read.
     */
    @Nullable
    public static synchronized String id(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    writeFile(file, UUID.randomUUID().toString());
                }
                sId = readFile(file);
            } catch (IOException e) {
                CLogger.logStackTrace(e);
                return null;
            }
        }
        return sId;
    }

    private static String readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(bytes, 0, read, CHARSET);
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(id.getBytes(CHARSET));
        } finally {
            out.close();
        }
    }
}
