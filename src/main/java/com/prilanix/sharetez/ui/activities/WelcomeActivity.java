/*
 * Runs a two-page welcome pager whose button reads Next on the first page and Finish on the
 * second. currentPage follows the shown page, updated both by the button and by tab selection,
 * which tracks swipes once the tabs are set up with the pager. Finish has the second page save the
 * profile, then finishes this activity and opens MainActivity.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilanix.sharetez.R;
import com.prilanix.sharetez.fragments.WelcomeOneFragment;
import com.prilanix.sharetez.fragments.WelcomeThreeFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public class WelcomeActivity extends androidx.appcompat.app.AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    MaterialButton nextButton;
    WelcomeOneFragment firstFragment;
    WelcomeThreeFragment secondFragment;
    /**
     * Index of the shown page, 0 or 1; the tab listener keeps it in step when the user swipes or
     * taps a tab.
     */
    int currentPage=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.welcome_view_pager);
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.welcome_tab_layout);
        nextButton = findViewById(R.id.welcome_next_button);

        tabLayout.setupWithViewPager(viewPager);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPage==0){
                    currentPage++;
                    // Moving the pager also selects tab 1, so the tab listener sets currentPage
                    // and the button text again.
                    viewPager.setCurrentItem(currentPage);
                    if(currentPage==1){
                        nextButton.setText("Finish");
                    }
                }else {
                    // secondFragment is set once the pager has created or restored page 1.
                    secondFragment.saveProfile();
                    Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
                    // The activity is torn down only after onClick returns, so calling finish
                    // before startActivity still lets MainActivity start.
                    finish();
                    startActivity(intent);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage=tab.getPosition();
                nextButton.setText(currentPage==0?"Next":"Finish");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public class WelcomePagerAdapter extends FragmentPagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            // The single-argument constructor keeps the older behavior, in which pages are told
            // they are visible through user-visible hints.
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Each call creates a new fragment and overwrites the matching field with it.
            switch (position) {

                case 0:
                    firstFragment = new WelcomeOneFragment();
                    return firstFragment;

                case 1:
                    secondFragment = new WelcomeThreeFragment();
                    return secondFragment;

                default:
                    return null;
            }
        }


        /**
         * A restored pager hands back the fragments it kept without calling getItem, so page 1 is
         * taken from here too.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1)
                secondFragment = (WelcomeThreeFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
