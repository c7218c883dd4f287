/*
 * Supplies the first welcome page by inflating a fixed layout, without attaching it to the
 * container, since the fragment manager attaches it.
 */
package com.prilanix.sharetez.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prilanix.sharetez.R;

public class WelcomeOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_one, container, false);
    }
}
