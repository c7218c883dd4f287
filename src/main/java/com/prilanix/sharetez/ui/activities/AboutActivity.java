/*
 * Shows an about screen whose five rows all go through one click handler. onCreate looks up the
 * rows and registers the activity as their listener. onClick then compares the clicked view by
 * identity against the stored fields to pick an action: one row opens a licenses dialog, one opens
 * an email chooser, and the rest open a web address through openUrl.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilanix.sharetez.R;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener{
    LinearLayout rateOnPlayLayout;
    LinearLayout reportBugsLayout;
    LinearLayout licensesLayout;
    LinearLayout privacyPolicyLayout;
    LinearLayout aiHeadphoneLayout;


    /**
     * Hands the address to whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when no app on the device can open it.
     */
    private void openUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so this only works with the exact instances stored in
        // onCreate.
        if(v == licensesLayout)
            LicensesDialogFragment.newInstance().show(getSupportFragmentManager(), "LicensesDialog");
        else {
            String url = "";
            if (v == rateOnPlayLayout)
                url = "https://play.google.com/store/apps/details?id=com.prilanix.sharetez";
            else if (v == reportBugsLayout) {
                // Mail goes through a SENDTO chooser instead of openUrl. It returns early so that
                // the shared openUrl call at the end of the branch is skipped.
                Intent android_intent = new Intent(Intent.ACTION_SENDTO);
                android_intent.setData(Uri.parse("mailto:feedback@mail.example"));
                android_intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                android_intent.putExtra(Intent.EXTRA_SUBJECT,"ShareTEZ");
                startActivity(Intent.createChooser(android_intent, "E-Mail"));
                return;
            } else if (v == privacyPolicyLayout) {
                url = "https://privacy.example/policy";
            } else if (v == aiHeadphoneLayout) {
                url = "https://play.google.com/store/apps/details?id=com.prilanix.aiheadphone";
            } else {
                // A view that is not one of the stored rows does nothing.
                return;
            }
            openUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each lookup must find its view before the listener calls below, or setOnClickListener
        // throws on a null reference.
        rateOnPlayLayout = findViewById(R.id.rate_on_google_play);
        aiHeadphoneLayout = findViewById(R.id.aiheadphonelayout);
        reportBugsLayout = findViewById(R.id.report_bugs);
        licensesLayout = findViewById(R.id.licenses);
        privacyPolicyLayout = findViewById(R.id.privacy_policy);

        rateOnPlayLayout.setOnClickListener(this);
        reportBugsLayout.setOnClickListener(this);
        licensesLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        aiHeadphoneLayout.setOnClickListener(this);
    }
}
