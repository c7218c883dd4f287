/*
 * Keeps the profile image number and profile name in a private SharedPreferences file, reached
 * through one lazily created shared instance. Setters save with apply(), which writes in the
 * background. Getters return 0 and "Anonymous" when nothing has been saved yet.
 */
package com.prilanix.sharetez;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the long-lived instance does not hold on to
            // the activity that first asked for it.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public int getProfileImage() {
        return preferences.getInt("profile_image", 0);
    }

    public final String getProfileName() {
        return preferences.getString("profile_name", "Anonymous");
    }

    public final boolean hasProfileName() {
        // True only once a name has been saved, even though getProfileName returns a default
        // either way.
        return preferences.contains("profile_name");
    }

    public void setProfileImage(int profileImage) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("profile_image", profileImage);
        editor.apply();
    }

    public void setProfileName(String profileName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("profile_name", profileName);
        editor.apply();
    }
}
