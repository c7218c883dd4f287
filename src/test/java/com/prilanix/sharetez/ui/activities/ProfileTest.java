/*
 * Robolectric tests for entering and editing the profile. The welcome pager's button must read
 * Next on page 0 and Finish on page 1. Finish must save the typed name and avatar index, start
 * home and finish, and this must also work after the activity is recreated. RecursiveRadioGroup
 * must report no selection once its only checked box is cleared. The edit screen must preload the
 * stored profile, keep just one avatar checked, save and return RESULT_OK, and home must refresh
 * when it receives that result.
 */
package com.prilanix.sharetez.ui.activities;

import static com.prilanix.sharetez.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.RecursiveRadioGroup;
import com.prilanix.sharetez.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Fetched after the singleton reset so the tests read the same instance the activities write
     * to.
     */
    AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeMovesToTheProfilePageAndFinishStoresIt() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
        assertEquals("Next", text(welcome, R.id.welcome_next_button));

        // Next on page 0 moves the pager to page 1, where the label changes to Finish.
        welcome.findViewById(R.id.welcome_next_button).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Finish", text(welcome, R.id.welcome_next_button));
        // Setting the page directly must restore Next, so the label follows the current page
        // rather than the button's click count.
        pager.setCurrentItem(0);
        idle();
        assertEquals("Next", text(welcome, R.id.welcome_next_button));
        pager.setCurrentItem(1);
        idle();

        ((EditText) welcome.findViewById(R.id.nameEditText)).setText("Ana");
        // The radio button for avatar 5 must be saved as index 5.
        welcome.findViewById(R.id.radio_avatar_5).performClick();
        // On the last page the same button saves instead of advancing.
        welcome.findViewById(R.id.welcome_next_button).performClick();
        assertEquals("Ana", preferences.getProfileName());
        assertEquals(5, preferences.getProfileImage());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void finishStoresTheProfileAfterTheScreenIsRecreated() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.get().findViewById(R.id.welcome_next_button).performClick();
        idle();
        // recreate destroys and rebuilds the activity, so controller.get() then returns a new
        // instance and every view must be looked up from it again.
        controller.recreate();
        WelcomeActivity welcome = controller.get();
        idle();
        ((EditText) welcome.findViewById(R.id.nameEditText)).setText("Ana");
        // Clicking once more saves, which shows the rebuilt pager is still on its second page.
        welcome.findViewById(R.id.welcome_next_button).performClick();
        assertEquals("Ana", preferences.getProfileName());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aButtonUncheckedInTheGroupIsNoSelection() {
        // Built directly with a null attribute set, and given a CheckBox rather than a RadioButton
        // as its child.
        RecursiveRadioGroup group = new RecursiveRadioGroup(RuntimeEnvironment.getApplication(), null);
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        group.addView(box);
        List<Integer> heard = new ArrayList<>();
        group.setOnCheckedChangeListener((parent, checkedId) -> heard.add(checkedId));
        assertEquals(View.NO_ID, group.getCheckedItemId());

        // Checking then unchecking must notify the listener just once, with the box's id, and
        // getCheckedItemId must return to NO_ID.
        box.setChecked(true);
        box.setChecked(false);
        assertEquals(List.of(box.getId()), heard);
        assertEquals(View.NO_ID, group.getCheckedItemId());
    }

    @Test
    public void editProfileSavesNameAndOneAvatarAndTheHomeScreenShowsThem() {
        preferences.setProfileName("Ana");
        preferences.setProfileImage(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.edit_profile_button).performClick();
        // Home starts the editor for a result; that same intent builds the editor and later
        // carries the result back.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        assertEquals("Ana", text(edit, R.id.nameEditText));
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_avatar_3)).isChecked());

        ((EditText) edit.findViewById(R.id.nameEditText)).setText("Bo");
        // Picking 7 must uncheck 3, and picking 0 must then uncheck 7, so only one avatar is ever
        // checked.
        edit.findViewById(R.id.radio_avatar_7).performClick();
        assertFalse(((RadioButton) edit.findViewById(R.id.radio_avatar_3)).isChecked());
        edit.findViewById(R.id.radio_avatar_0).performClick();
        assertFalse(((RadioButton) edit.findViewById(R.id.radio_avatar_7)).isChecked());
        edit.findViewById(R.id.saveFab).performClick();
        assertEquals("Bo", preferences.getProfileName());
        // Index 0 must be stored as a real choice.
        assertEquals(0, preferences.getProfileImage());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // Delivers RESULT_OK to home, which must redraw both the name and the avatar from the
        // saved values.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Bo", text(home, R.id.profile_name));
        ImageView avatar = home.findViewById(R.id.profile_image);
        assertEquals(R.drawable.avatar_0, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
