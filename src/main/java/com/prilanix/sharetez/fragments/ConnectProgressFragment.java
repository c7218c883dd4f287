/*
 * Shows a vertical list of FileRecord entries through SendProgressAdapter and opens an entry's
 * file when it is tapped. The tap guesses a MIME type from the file name and stops with a toast
 * for app archives. Any other file is wrapped in a FileProvider content URI and offered to other
 * apps through a chooser. updateList feeds in new records once the view exists.
 */
package com.prilanix.sharetez.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.adapter.SendProgressAdapter;
import com.prilanix.sharetez.model.FileRecord;

import java.net.URLConnection;
import java.util.List;

public class ConnectProgressFragment extends Fragment {

    RecyclerView recyclerView;
    public SendProgressAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.connect_progress_recyclerView);
        adapter = new SendProgressAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new SendProgressAdapter.SendClickListener() {
            @Override
            public void onItemClick(FileRecord item) {
                try {
                    // The guess uses only the file name's extension, so a name without a known
                    // extension yields null.
                    String mimeType = URLConnection.guessContentTypeFromName(item.getFile().getPath());
                    // An app archive shows the toast and stops instead of opening.
                    if ("application/vnd.android.package-archive".equals(mimeType)) {
                        Toast.makeText(getContext(), "App is already installed on your device", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The authority must match a FileProvider declared for the app. A file outside
                    // its configured paths makes this throw, and the catch below turns that into a
                    // toast.
                    Uri fileUri = FileProvider.getUriForFile(
                            getContext(),
                            "com.prilanix.sharetez.FileProvider",
                            item.getFile()
                    );

                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // Lets the chosen app read the content URI without needing its own storage
                    // permission.
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(fileUri, mimeType);

                    Intent intent = Intent.createChooser(target, "Open File");
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "No App Found To Open", Toast.LENGTH_LONG).show();
                    Log.e("TAG", "onClick: " + ex.getMessage());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_progress, container, false);
    }

    /**
     * Before onViewCreated the adapter is null, and the records are dropped.
     */
    public void updateList(List<FileRecord> fs) {
        if (adapter != null) {
            adapter.submitList(fs);
            adapter.notifyDataSetChanged();
        }
    }
}
