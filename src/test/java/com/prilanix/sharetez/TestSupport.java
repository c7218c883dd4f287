package com.prilanix.sharetez;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * The app's singletons (and the Nearby stand-in's phones) keep static state from one test to the
 * next in one Robolectric run; each test starts from none.
 */
public class TestSupport {
    public static void resetSingletons() throws Exception {
        clear("com.prilanix.sharetez.AppPreferences", "instance");
        clear("com.prilanix.sharetez.media.MediaIndex", "instance");
        clear("com.prilanix.sharetez.media.MediaRepository", "instance");
        clear("com.prilanix.sharetez.media.MediaCache", "instance");
        Field clients = Class.forName("com.google.android.gms.nearby.connection.ConnectionsClient").getDeclaredField("clients");
        clients.setAccessible(true);
        ((java.util.List<?>) clients.get(null)).clear();
        // FileProvider keeps each authority's roots, which name the previous test's storage folder.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Writes a file under external storage, where the app looks for the phone's files.
     */
    public static File file(String path, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
