/*
 * Lists music in a vertical RecyclerView through MusicAdapter, which is built in onViewCreated.
 * refresh rebinds every row, and search hands the query to the adapter's filter. Both do nothing
 * until the view has been created.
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
import com.prilanix.sharetez.adapter.MusicAdapter;

public class MusicFragment extends Fragment {

    RecyclerView recyclerView;
    MusicAdapter musicAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.common_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        musicAdapter = new MusicAdapter(getContext());
        recyclerView.setAdapter(musicAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music, container, false);
    }

    public void refresh() {
        if (musicAdapter != null)
            musicAdapter.notifyDataSetChanged();
    }

    public void search(String query) {
        // The recyclerView check stands for the view having been created, which is also when
        // musicAdapter is set.
        if (recyclerView != null)
            musicAdapter.getFilter().filter(query);
    }
}
