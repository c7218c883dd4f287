/*
 * Builds an alert dialog around a WebView that loads the bundled licenses page from the app's
 * assets, with an OK button that only dismisses it.
 */
package com.prilanix.sharetez.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prilanix.sharetez.R;

/**
 * DialogFragment to show the licenses for the libraries used.
 * This DialogFragment sets the layout with the WebView to show the html file.
 */
public class LicensesDialogFragment extends DialogFragment {

    /**
     * Takes no arguments, so nothing needs saving for recreation.
     */
    public static LicensesDialogFragment newInstance() {
        return new LicensesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressWarnings("ConstantConditions")
        WebView webView = (WebView) inflater.inflate(R.layout.dialog_licenses, null);
        // The android_asset file path serves files from the APK's assets folder.
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        return new AlertDialog.Builder(getActivity(),
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("Licenses")
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
