/*
 * Lists photo folders through FolderAdapter, created with media type 126, which the popup treats
 * as photos. It also registers container4 with MediaCache, whose showViews and hideViews are
 * called by VideoFolderAdapter and PopUpFragment when a popup opens and closes. refresh and search
 * reach the adapter only once the view exists.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.FolderAdapter;
import com.prilanix.sharetez.media.MediaCache;

public class PhotoFragment extends Fragment {

    FolderAdapter photoAdapter;
    RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.common_recycler_view);
        photoAdapter = new FolderAdapter(126, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(photoAdapter);
        MediaCache.getInstance().registerView(view.findViewById(R.id.container4));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    public void refresh() {
        // Goes through FolderAdapter's own refresh rather than a plain notify, unlike the other
        // tabs here.
        if (photoAdapter != null)
            photoAdapter.refresh();
    }

    public void search(String query) {
        if (recyclerView != null)
            photoAdapter.getFilter().filter(query);
    }
}
