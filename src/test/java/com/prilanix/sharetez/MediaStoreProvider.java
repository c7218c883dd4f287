/*
 * Content provider for Robolectric tests that answers queries from the static rows map, keyed by
 * media type. register empties the map, adds the given files and installs the provider under the
 * authority "media", while add appends to a type's list without clearing. query returns one cursor
 * row per file; the write methods change nothing.
 */
package com.prilanix.sharetez;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the media store's part for tests: rows of real files, by media type ("video", "images",
 * "audio"), with _data holding each file's path.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final Map<String, List<File>> rows = new HashMap<>();

    public static void register(String type, File... files) {
        // Drops files registered by an earlier test, since the map is static.
        rows.clear();
        add(type, files);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void add(String type, File... files) {
        rows.computeIfAbsent(type, key -> new ArrayList<>()).addAll(java.util.Arrays.asList(files));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The second path segment picks the type: for a path external/video/media it is "video".
        // An unknown type gives an empty cursor.
        for (File file : rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only _data gets the absolute path; every other projected column gets the bare
                // file name.
                row[i] = projection[i].equals("_data") ? file.getAbsolutePath() : file.getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
