package com.melravo.sdk.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps small text values, one file a key, in the folder given to initialize (the app's files dir).
 */
public class FileStore {
    private static File dir;

    public static void initialize(File filesDir) {
        dir = new File(filesDir, "pam");
        dir.mkdirs();
    }

    /**
     * Throws when the key holds no value.
     */
    public static String read(String key) throws IOException {
        if (dir == null) {
            throw new FileNotFoundException(key);
        }
        return new String(Files.readAllBytes(new File(dir, key).toPath()), StandardCharsets.UTF_8);
    }

    public static void write(String key, String value) {
        try {
            Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Logger.error("can't write " + key, e);
        }
    }

    public static void delete(String key) {
        if (dir != null) {
            new File(dir, key).delete();
        }
    }
}
