/*
 * Shows connection candidates from ConnectAdapter, along with a searching layout, four span
 * layouts and the user's avatar. The layouts and the adapter are public so code outside this
 * fragment can drive them, and they stay null until onViewCreated runs. Tapping an entry passes
 * its KeyValuePair to the host ConnectActivity, which sends the connection request.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.AvatarProvider;
import com.prilanix.sharetez.model.KeyValuePair;
import com.prilanix.sharetez.ui.activities.ConnectActivity;
import com.prilanix.sharetez.ui.activities.ConnectAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class ConnectSearchFragment extends Fragment {
    RecyclerView recyclerView;
    public LinearLayout searchingLayout;
    public ConnectAdapter adapter;
    public ConstraintLayout spanLayout1, spanLayout2, spanLayout3,spanLayout4;
    RoundedImageView profileImage;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.connect_recyclerView);
        searchingLayout = view.findViewById(R.id.searchingAnim);

        spanLayout1 = view.findViewById(R.id.span_layout_1);
        spanLayout2 = view.findViewById(R.id.span_layout_2);
        spanLayout3 = view.findViewById(R.id.span_layout_3);
        spanLayout4 = view.findViewById(R.id.span_layout_4);

        profileImage = view.findViewById(R.id.profileImageBtn);
        // AvatarProvider maps the stored profile image value to a drawable resource id.
        profileImage.setImageResource(AvatarProvider.getAvatarResId(AppPreferences.getInstance(getContext()).getProfileImage()));

        adapter = new ConnectAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ConnectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(KeyValuePair keyValuePair) {
                ((ConnectActivity) getActivity()).sendConnectionRequest(keyValuePair);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_search, container, false);
    }
}
