/*
 * Sends onActivityCreated through onPrepare, which runs AdFragment's own setup and then hides the
 * ads unless setAutoLoad(true) was called before the activity was created.
 */
package com.brireza.Fragments;

import android.os.Bundle;

/**
 * Sets the banner up through onPrepare. Without auto-load it stays hidden until the host's
 * resumeAd shows it.
 */
public class BaseAdFragment extends AdFragment {
    private boolean autoLoad = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        onPrepare(savedInstanceState);
    }

    public void onPrepare(Bundle state) {
        super.onActivityCreated(state);
        if (!autoLoad)
            hideAds();
    }

    protected void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }
}
