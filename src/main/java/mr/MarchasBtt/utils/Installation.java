/*
 * Returns an id for this install. The first call writes a random UUID as UTF-8 to the INSTALLATION
 * file in getFilesDir, and every call reads the whole file back. The method is synchronized, so
 * two threads of one process cannot both create the file.
 */
package mr.MarchasBtt.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id for this install: a UUID made on the first call and kept in the app's files dir.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the file, and the loop repeats because one read may return
            // fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // IO failures surface as an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
