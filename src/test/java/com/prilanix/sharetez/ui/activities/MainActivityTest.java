/*
 * Robolectric tests for the launcher screen. With no stored profile it must start the welcome
 * screen and finish. With a stored profile it must show the saved name and the avatar drawable
 * matching the saved index. setUp resets singletons so each test begins with nothing stored.
 */
package com.prilanix.sharetez.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void firstLaunchOpensWelcome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself once it hands over to welcome.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsTheStoredProfile() {
        // Preferences are written before the activity is built because the home screen reads them
        // as it is created.
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setProfileName("Ana");
        preferences.setProfileImage(3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        ImageView avatar = activity.findViewById(R.id.profile_image);
        // Index 3 must map to R.drawable.avatar_3; getCreatedFromResId reports the resource the
        // drawable was loaded from.
        assertEquals(R.drawable.avatar_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
