/*
 * Fills a row's image and label for one file, choosing what to show by guessed MIME type and file
 * kind. Subclasses supply the file and context, and the binder reads them once when it is built,
 * deriving the MIME type from the file name. For APK files it reads the archive's label and icon
 * and keeps them in MediaCache keyed by absolute path. Later binds of the same path then skip the
 * package parsing.
 */
package com.prilanix.sharetez.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanix.sharetez.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;

public abstract class FileItemBinder {

    File file = getFile();
    Context context = getContext();
    /**
     * The type is guessed only from the name's extension; an unknown extension gives null, which
     * falls through to the directory or generic branches.
     */
    String mimeType = URLConnection.guessContentTypeFromName(file.getPath()); //get files mime type

    protected abstract File getFile();

    protected abstract Context getContext();

    public void bindThumbnail(ImageView imageView, TextView textView) {
        // The constant comes first, so a null mimeType simply compares false here.
        if ("application/vnd.android.package-archive".equals(mimeType)) {

            if (MediaCache.getInstance().getThumbnail(file.getAbsolutePath()) == null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                // A file that cannot be parsed as a package yields null, and the views are then
                // left unchanged.
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing both source dirs at the archive lets PackageManager resolve the
                    // label and icon from the APK file itself.
                    appInfo.sourceDir = file.getAbsolutePath();
                    appInfo.publicSourceDir = file.getAbsolutePath();
                    String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
                    Drawable icon = context.getPackageManager().getApplicationIcon(appInfo);
                    MediaCache.getInstance().putThumbnail(file.getAbsolutePath(), icon);
                    MediaCache.getInstance().putTitle(file.getAbsolutePath(), appName);
                    Glide.with(context).load(icon).centerCrop().placeholder(R.drawable.ic_baseline_insert_drive_file_24).into(imageView);
                    textView.setText(appName);
                }
            } else {
                //There was thumbnail saved
                Drawable thumb = MediaCache.getInstance().getThumbnail(file.getAbsolutePath());

                Glide.with(context).load(thumb).centerCrop().placeholder(R.drawable.ic_baseline_insert_drive_file_24).into(imageView);
                textView.setText(MediaCache.getInstance().getTitle(file.getAbsolutePath()));
            }
        } else if (mimeType!= null && mimeType.startsWith("audio")) {

            textView.setText(file.getName());
            Glide.with(context).load(Uri.fromFile(file)).centerCrop().placeholder(R.drawable.ic_baseline_music_note_24).into(imageView);
        } else if (file.isDirectory()) {
            textView.setText(file.getName());

            imageView.setImageResource(R.drawable.ic_baseline_folder_24);
        } else {
            textView.setText(file.getName());
            Glide.with(context).load(Uri.fromFile(file)).centerCrop().placeholder(R.drawable.ic_baseline_insert_drive_file_24).into(imageView);
        }

    }

}
