/*
 * Builds, once per process, an index of the device's media grouped by parent folder name, plus a
 * list of installed non-system apps. The constructor runs three MediaStore queries on the calling
 * thread, one per media type, and stores each result under its type code. getFolders then returns
 * the folder-name-to-files map for a code. All of this work happens in the first getInstance call,
 * so that call is slow and later calls reuse the snapshot.
 */
package com.prilanix.sharetez.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MediaIndex {

    //Indexes the device's videos, images and audio by folder

    private static MediaIndex instance;
    Context context;
    /**
     * Maps type code to folder name to files, and is filled only in the constructor.
     */
    Map<Integer, Map<String, ArrayList<MediaFile>>> folders = new HashMap<>();
    private List<ApplicationInfo> installedApps;

    private MediaIndex(Context con) {
        this.context = con;

        // media types: 124 video, 126 image, 125 audio
        Cursor cursor;
        String[] videoProjection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};

        // Called directly like this, loadInBackground runs the query synchronously on the current
        // thread despite its name.
        cursor = new androidx.loader.content.CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null).loadInBackground();
        folders.put(124, scanFolders(cursor, 124));

        String[] imageProjection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

        cursor = new androidx.loader.content.CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, null).loadInBackground();
        folders.put(126, scanFolders(cursor, 126));

        String[] audioProjection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};

        cursor = new androidx.loader.content.CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, null).loadInBackground();
        folders.put(125, scanFolders(cursor, 125));

        loadInstalledApps();
    }

    private void loadInstalledApps() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        installedApps = new ArrayList<>();

        for (ApplicationInfo app : packages) {
            // Skips apps carrying the system flag, keeping only user-installed ones.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            installedApps.add(app);
        }
    }

    public static MediaIndex getInstance(Context context) {
        // The first context passed is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new MediaIndex(context);
        }
        return instance;
    }

    public Map<String, ArrayList<MediaFile>> scanFolders(Cursor cursor, int type) {
        HashSet<String> uniquePaths = new HashSet<>();
        // An empty cursor adds nothing, and a failing one throws inside the try. Either leaves
        // uniquePaths empty, so an empty map is returned.
        try {
            if (cursor.moveToFirst())
            do {
                uniquePaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The set removes duplicate paths, and file order within a folder follows set iteration,
        // not the cursor's order.
        ArrayList<String> paths = new ArrayList<String>(uniquePaths);
        Map<String, ArrayList<MediaFile>> folders = new HashMap<>();

        for (int i = 0; i < paths.size(); i++) {
            MediaFile file = new MediaFile(paths.get(i));
            file.setType(type);
            // Files are grouped by the parent directory's name only, so /sdcard/DCIM/Camera/a.mp4
            // and /sdcard/Other/Camera/b.mp4 both land under the key Camera.
            String fileParent = file.getParentFile().getName();

            ArrayList<MediaFile> files = folders.get(fileParent);
            if (files == null) {
                files = new ArrayList<>();
            }
            files.add(file);
            folders.put(fileParent, files);
        }
        return folders;
    }

    /**
     * Returns null for any code other than 124, 125 and 126.
     */
    public Map<String, ArrayList<MediaFile>> getFolders(int type) {
        return folders.get(type);
    }
}
