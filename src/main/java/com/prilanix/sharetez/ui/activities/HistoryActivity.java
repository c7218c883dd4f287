/*
 * Lists every file under the app's folder on external storage, newest first, in a RecyclerView.
 * onCreate fills files through collectFiles, sorts them by modification time and hands them to
 * SelectedFilesAdapter. The empty message is hidden only when something was found.
 */
package com.prilanix.sharetez.ui.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.adapter.SelectedFilesAdapter;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    ArrayList<MediaFile> files;
    SelectedFilesAdapter adapter;
    TextView emptyText;

    /**
     * Walks directories depth first and adds only plain files, so folders themselves never appear
     * in the list. A null array, which listFiles returns for a missing or unreadable folder, is
     * skipped; this also covers the top folder not existing yet.
     */
    private void collectFiles(File[] listFiles) {
        if (listFiles != null) {
            for (File currentFile : listFiles) {
                if (currentFile.isDirectory()) {
                    collectFiles(currentFile.listFiles());
                } else {
                    MediaFile file = new MediaFile(currentFile);
                    files.add(file);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.recycler_view);
        emptyText = findViewById(R.id.dummyText);
        files = new ArrayList<>();
        File file = new MediaFile(
                new File(Environment.getExternalStorageDirectory(),"ShareTez"));
        collectFiles(file.listFiles());
        // newest first
        Collections.sort(files, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile f1, MediaFile f2) {
                // The arguments are swapped so that larger timestamps sort first. Long.compare
                // avoids the overflow that subtracting the two values could hit.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        // The empty message is visible by default and is hidden only when at least one file was
        // found.
        if(files.size() > 0)
            emptyText.setVisibility(View.GONE);
        adapter = new SelectedFilesAdapter(files);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
