/*
 * Builds one page of an intro slider: a title and body text taken from two string arrays at the
 * index stored under "position" in the fragment arguments.
 */
package com.brireza.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brireza.R;

public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup body = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        // The arguments must exist. If the key is missing, getInt returns 0 and the first entry is
        // shown.
        int pos = getArguments().getInt("position");

        // fill views
        String[] entries = getResources().getStringArray(R.array.splash_text);
        TextView textView = (TextView)  body.findViewById(R.id.splash_text);
        // The same index is used in both arrays, so each must have more than pos entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        textView.setText(entries[pos]);

        entries = getResources().getStringArray(R.array.splash_text_title);
        textView = (TextView)  body.findViewById(R.id.splash_text_title);
        textView.setText(entries[pos]);


        return body;
    }
}
