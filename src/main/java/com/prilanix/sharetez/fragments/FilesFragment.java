/*
 * Browses files with two lists, a horizontal strip and a vertical list, and hands both to
 * FileBrowserAdapter. The adapter serves as the vertical list's adapter. refresh rebinds that
 * list, and search passes the query to the adapter's filter.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.FileBrowserAdapter;

public class FilesFragment extends Fragment {

    private RecyclerView verticalRecyclerView;
    private FileBrowserAdapter filesAdapter;

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Horizontal RecyclerView, handed to the adapter
        RecyclerView horizontalRecyclerView = view.findViewById(R.id.recycler_view_horizon);

        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        verticalRecyclerView = view.findViewById(R.id.recycler_view_vertical);
        verticalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The horizontal view is given at construction, while the vertical one is attached only
        // after it holds this adapter.
        filesAdapter = new FileBrowserAdapter(getContext(),horizontalRecyclerView);
        verticalRecyclerView.setAdapter(filesAdapter);

        // Set the attached RecyclerView for the adapter
        filesAdapter.setAttachedRecyclerView(verticalRecyclerView);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_files, container, false);
    }

    public void refresh() {
        if (filesAdapter != null)
            filesAdapter.notifyDataSetChanged();
    }

    public void search(String query) {
        // A set verticalRecyclerView means onViewCreated has run, so filesAdapter exists too.
        if (verticalRecyclerView != null)
            filesAdapter.getFilter().filter(query);
    }

}
