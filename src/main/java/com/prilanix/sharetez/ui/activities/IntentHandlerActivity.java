/*
 * Receives files shared from other apps, queues their paths in MediaRepository, then opens
 * ConnectActivity and closes itself. Single and multiple shares are read into one URI list, and
 * each URI is turned into a file path through the media DATA column. Paths inside the app's own
 * data directory are dropped.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IntentHandlerActivity extends AppCompatActivity {

    Intent intent;
    ArrayList<Uri> uris;

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. Appending the separator keeps a sibling such as /data/data/app2 from matching
     * /data/data/app. A path that cannot be resolved counts as inside and is therefore skipped.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);

        intent = getIntent();
        uris = new ArrayList<>();
        if(Intent.ACTION_SEND.equals(intent.getAction())){
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) uris.add(uri);
        }else if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())){
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // The extra may be absent, so a null list is replaced with an empty one.
            if (uris == null) uris = new ArrayList<>();
        }
        for(Uri uri : uris){
            // The file path is taken from the DATA column of the shared URI. A URI that gives no
            // row, no such column or no path is skipped.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
            if (cursor == null) continue;
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

            // Only the first row of the result is read.
            String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
            cursor.close();
            if (path == null || isInAppDataDir(path)) {
                continue;
            }
            MediaRepository.getInstance().addItem(new MediaFile(path));
        }
        // ConnectActivity is started even when no file was added, including for an intent that is
        // neither kind of share.
        startActivity(new Intent(this.getBaseContext(), ConnectActivity.class));

        // Finishing removes this screen, so going back from ConnectActivity does not return here.
        finish();
    }
}
