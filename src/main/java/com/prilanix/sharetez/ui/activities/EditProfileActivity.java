/*
 * Lets the user edit the profile name, choose one of twelve avatars and store both in
 * AppPreferences. onCreate reads the saved values and checks the radio button at the saved avatar
 * index, and a group listener keeps selectedAvatar in step with the checked id. The save button
 * writes the name and the index, returns RESULT_OK and closes the screen.
 */
package com.prilanix.sharetez.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.RecursiveRadioGroup;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class EditProfileActivity extends AppCompatActivity {

    TextInputEditText nameEditText;
    RecursiveRadioGroup avatarGroup;
    /**
     * This is an index into getAvatarIds, not a view id, and it is the value saved as the profile
     * image.
     */
    int selectedAvatar = 0;

    /**
     * The list order defines the avatar number. The index is what gets stored and what
     * ConnectActivity passes to AvatarProvider.getAvatarResId, so reordering changes every saved
     * avatar.
     */
    public ArrayList<Integer> getAvatarIds(){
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

    public void saveProfile(){
        // The text is saved as typed, with no trimming or check.
        String name = nameEditText.getText().toString();
        AppPreferences.getInstance(this).setProfileName(name);
        AppPreferences.getInstance(this).setProfileImage(selectedAvatar);
        Log.d("EditProfileActivity", "saveProfile: "+selectedAvatar);
        // RESULT_OK tells the caller a save happened; leaving by Up or back sets no result, so the
        // caller gets the default canceled result.
        setResult(Activity.RESULT_OK);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameEditText = findViewById(R.id.nameEditText);
        avatarGroup = findViewById(R.id.avatar_group);

        nameEditText.setText(AppPreferences.getInstance(this).getProfileName());
        // The saved index picks the radio button from the 12-entry list, so it must lie in the
        // range 0 to 11.
        selectedAvatar = AppPreferences.getInstance(this).getProfileImage();
        final ArrayList<Integer> avatarIds = getAvatarIds();
        RadioButton radioButton = findViewById(
                avatarIds.get(selectedAvatar)
        );
        // The button is checked before the listener is attached, so selectedAvatar keeps the
        // loaded value and is not recomputed.
        radioButton.setChecked(true);
        avatarGroup.setOnCheckedChangeListener(new RecursiveRadioGroup.CheckedListener() {
            @Override
            public void onItemChecked(RecursiveRadioGroup rGroup, int checkedId) {
                // Maps the checked view id back to its list index with a linear search; an id that
                // is not in the list leaves the previous index.
                for (int i=0; i<avatarIds.size(); i++) {
                    if(checkedId == avatarIds.get(i)){
                        selectedAvatar = i;
                        break;
                    }

                }
            }
        });
        FloatingActionButton saveFab = findViewById(R.id.saveFab);
        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }
}
