/*
 * Lets the user edit the profile name and pick one of twelve avatars during the welcome flow.
 * onCreateView fills the name field and checks the radio button for the stored avatar index. A
 * listener then turns each newly checked radio id back into its position in getAvatarIds and keeps
 * it in selectedAvatar. saveProfile writes the current name and that index to AppPreferences, so
 * onCreateView must have run first.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.RecursiveRadioGroup;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class WelcomeThreeFragment extends Fragment {

    TextInputEditText nameEditText;
    RecursiveRadioGroup avatarGroup;
    /**
     * This is an index into getAvatarIds, not a view id, and it is the number that gets stored.
     */
    int selectedAvatar = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_three, container, false);

        nameEditText = view.findViewById(R.id.nameEditText);
        avatarGroup = view.findViewById(R.id.avatar_group);

        nameEditText.setText(AppPreferences.getInstance(getContext()).getProfileName());
        selectedAvatar = AppPreferences.getInstance(getContext()).getProfileImage();

        ArrayList<Integer> avatarIds = getAvatarIds();

        // The stored index must be 0 to 11, or get throws; for example, a stored 3 checks
        // radio_avatar_3.
        RadioButton radioButton = view.findViewById(avatarIds.get(selectedAvatar));
        radioButton.setChecked(true);

        avatarGroup.setOnCheckedChangeListener(new RecursiveRadioGroup.CheckedListener() {
            @Override
            public void onItemChecked(RecursiveRadioGroup group, int checkedId) {
                // This is a linear search, and list order defines the index, so reordering
                // getAvatarIds changes which avatar a saved number means.
                for (int i = 0; i < avatarIds.size(); i++) {
                    if (checkedId == avatarIds.get(i)) {
                        selectedAvatar = i;
                        break;
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds a new list on each call, in the same 0 to 11 order that AvatarProvider uses for its
     * drawables.
     */
    public ArrayList<Integer> getAvatarIds() {
        ArrayList<Integer> avatarIds = new ArrayList<>();
        avatarIds.add(R.id.radio_avatar_0);
        avatarIds.add(R.id.radio_avatar_1);
        avatarIds.add(R.id.radio_avatar_2);
        avatarIds.add(R.id.radio_avatar_3);
        avatarIds.add(R.id.radio_avatar_4);
        avatarIds.add(R.id.radio_avatar_5);
        avatarIds.add(R.id.radio_avatar_6);
        avatarIds.add(R.id.radio_avatar_7);
        avatarIds.add(R.id.radio_avatar_8);
        avatarIds.add(R.id.radio_avatar_9);
        avatarIds.add(R.id.radio_avatar_10);
        avatarIds.add(R.id.radio_avatar_11);
        return avatarIds;
    }

    public void saveProfile() {
        String name = nameEditText.getText().toString();
        AppPreferences.getInstance(getContext()).setProfileName(name);
        AppPreferences.getInstance(getContext()).setProfileImage(selectedAvatar);
        Log.d("WelcomeThreeFragment", "saveProfile: " + selectedAvatar);
    }
}
