/*
 * Shows the files of one folder in a popup: a title with the folder's name and count, a checkbox
 * for the whole folder, and a list of its files. The folder comes from the static selectedFolder.
 * setSelectedFolder must fill it before the view is created, since onViewCreated reads it once.
 * The first file's type picks either a linear list of VideoAdapter rows or a three-column grid of
 * PhotoAdapter cells. Tapping the root goes back and hides the views registered with MediaCache.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.FolderAdapter;
import com.prilanix.sharetez.adapter.VideoFolderAdapter;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;

public class PopUpFragment extends Fragment {
    private VideoFolderAdapter.VideoAdapter videoAdapter;
    private FolderAdapter.PhotoAdapter photoAdapter;
    /**
     * Static, so every instance shares the same folder, and the last setSelectedFolder call wins.
     */
    static MediaFile selectedFolder;
    RecyclerView recyclerView;
    TextView titleView;
    CheckBox checkBox;

    public PopUpFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        titleView = view.findViewById(R.id.tv_folder);
        checkBox = view.findViewById(R.id.ch_box);
        // The back action pops the popup's back-stack entry, since VideoFolderAdapter adds one
        // when it shows the popup.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
                MediaCache.getInstance().hideViews();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the folder's own category from getFolder(). Rows refresh first, then the
                // folder-level state is stored. With no folder set there is nothing to select.
                if (selectedFolder == null)
                    return;
                if (checkBox.isChecked())
                    MediaRepository.getInstance().addItems(selectedFolder.related, selectedFolder.getFolder());
                else
                    MediaRepository.getInstance().removeItems(selectedFolder.related, selectedFolder.getFolder());

                refresh();
                MediaCache.getInstance().setSelected(selectedFolder, checkBox.isChecked());
            }
        });
        // A folder named Camera holding 12 files reads "Camera (12)". The count is the index set
        // when the folder entry was built.
        if (selectedFolder != null)
            titleView.setText(selectedFolder.getDisplayName() + " (" + selectedFolder.getIndex() + ")");
        // With no folder or no files, the box is not synced from MediaCache and no list adapter is
        // attached.
        if (selectedFolder == null || selectedFolder.related == null || selectedFolder.related.size() <= 0) {
            return;
        }
        // The box shows this folder's state from MediaCache, never one saved by the last popup.
        checkBox.setSaveEnabled(false);
        checkBox.setChecked(MediaCache.getInstance().isSelected(selectedFolder));
        // 124: videos, 126: photos
        switch (selectedFolder.related.get(0).getType()) {
            case 124:
                Log.e("TAG", "onViewCreated: video");
                videoAdapter = new VideoFolderAdapter.VideoAdapter(selectedFolder.related);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(videoAdapter);
                break;
            case 126:
                Log.e("TAG", "onViewCreated: photo");
                photoAdapter = new FolderAdapter.PhotoAdapter(selectedFolder.related);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                recyclerView.setAdapter(photoAdapter);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pop_up, container, false);
    }


    /**
     * Rebinds whichever adapter was built, so the rows read their ticks from MediaCache again.
     */
    public void refresh() {
        if (videoAdapter != null)
            videoAdapter.notifyDataSetChanged();
        if (photoAdapter != null)
            photoAdapter.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next onViewCreated, not on a popup already on screen.
     */
    public void setSelectedFolder(MediaFile f) {
        selectedFolder = f;
    }
}
