// Stand-in for Google Mobile Ads' AdView: an empty view that never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) { super(context); }
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    // No listener is set on it, so a load that does not fill has no one to tell.
    public void loadAd(AdRequest request) {}
    public void pause() {}
    public void resume() {}
}
