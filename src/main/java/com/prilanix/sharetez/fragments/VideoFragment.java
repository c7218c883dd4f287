/*
 * Shows the video folder list in a vertical RecyclerView and lets outside callers refresh or
 * filter it. onCreateView inflates the layout. onViewCreated then registers a container with
 * MediaCache so it can be hidden and shown, and builds the adapter. refresh and filterVideos do
 * nothing until that has run.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.MediaCache;
import com.prilanix.sharetez.adapter.VideoFolderAdapter;

public class VideoFragment extends Fragment {

    RecyclerView recyclerView;
    VideoFolderAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each time a view is created, another entry is appended to MediaCache's view list.
        MediaCache.getInstance().registerView(view.findViewById(R.id.container2));

        recyclerView = view.findViewById(R.id.common_recycler_view);
        // 124 is the video media type
        adapter = new VideoFolderAdapter(124, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    public void refresh() {
        if (adapter != null) adapter.refreshAll();
    }

    public void filterVideos(String query) {
        // The view and the adapter are both set in onViewCreated, so a non-null view means the
        // adapter exists too.
        if (recyclerView != null) {
            adapter.getFilter().filter(query);
        }
    }
}
