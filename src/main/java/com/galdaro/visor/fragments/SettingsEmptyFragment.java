/*
 * Inflates an empty support-library container and places a SettingsFragment inside it. Because
 * SettingsFragment is a framework PreferenceFragment, it has to go through the activity's
 * framework fragment manager rather than the support one.
 */
package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.R;

public class SettingsEmptyFragment extends Fragment {

    private Toolbar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_empty, container, false);
        // Runs on every view creation; replace swaps out any fragment already in the container, so
        // instances do not stack.
        getActivity().getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_settings_empty, SettingsFragment.newInstance(), SettingsFragment.class.getName())
                .commit();
        return view;
    }
}
