/*
 * Home screen that shows the stored profile name and avatar and opens the send, receive, history,
 * about and edit-profile screens from its buttons. The profile is read from AppPreferences once in
 * onCreate and again only when the edit screen, started with request code 1, answers RESULT_OK.
 */
package com.prilanix.sharetez.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.media.AvatarProvider;

/**
 * Home screen. A first launch, with no stored name, goes on to WelcomeActivity instead.
 */
public class MainActivity extends AppCompatActivity {
    TextView profileName;
    ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return is needed: without it setContentView, the view lookups and showProfile would
        // still run on a finishing activity.
        if (!AppPreferences.getInstance(this).hasProfileName()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        profileName = findViewById(R.id.profile_name);
        profileImage = findViewById(R.id.profile_image);
        // showProfile writes into profileName and profileImage, so it must run after both lookups.
        showProfile();

        findViewById(R.id.send_button).setOnClickListener(v -> startActivity(new Intent(this, SendActivity.class)));
        findViewById(R.id.receive_button).setOnClickListener(v -> startActivity(new Intent(this, ReceiveActivity.class)));
        findViewById(R.id.history_button).setOnClickListener(v -> startActivity(new Intent(this, HistoryActivity.class)));
        findViewById(R.id.about_button).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        // EditProfileActivity answers RESULT_OK once it has stored a new profile.
        findViewById(R.id.edit_profile_button).setOnClickListener(v -> startActivityForResult(new Intent(this, EditProfileActivity.class), 1));
    }

    private void showProfile() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        profileName.setText(preferences.getProfileName());
        // AvatarProvider turns the stored image value into a drawable resource id.
        profileImage.setImageResource(AvatarProvider.getAvatarResId(preferences.getProfileImage()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or any other request code leaves the shown profile as it was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            showProfile();
        }
    }
}
