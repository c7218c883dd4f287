package com.prilanix.sharetez;

import java.lang.reflect.Field;

/**
 * The app's singletons keep static state from one test to the next in one Robolectric run; each
 * test starts from none.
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
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
