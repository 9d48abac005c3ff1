/*
 * Hosts a banner AdView inside a bordered container and loads an ad unless ads are disabled. Ads
 * are disabled by a stored preference or by a subclass returning true from isAdFree(). The layout
 * and the ad view id can also be replaced by subclasses. hideAds() and showAds() pause or resume
 * the loaded ad, and showAds() does nothing while ads are disabled.
 */
package com.brireza.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brireza.R;
import com.brireza.base.BaseSupportFragment;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.AppUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * This fragment hosts an AdView unless ads are disabled.
 */
public class AdFragment extends BaseSupportFragment {

    private AdView adView;
    private LinearLayout adContainer;
    /**
     * Decided once in onActivityCreated() and checked again by showAds().
     */
    private boolean adsDisabled = false;

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Software rendering is applied to the whole fragment view before the ad loads.
        getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        adContainer = (LinearLayout) getView().findViewById(R.id.ads_border);

        // Either the stored hide flag or a subclass override disables ads.
        adsDisabled = (PreferenceStore.isAdsHidden(adContainer.getContext()) || isAdFree());

        if (!adsDisabled) {
            // adView is assigned only in this branch, so hideAds() and showAds() act only when an
            // ad was loaded.
            adView = (AdView) getView().findViewById(getAdViewId());
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = AppUtils.buildAdRequest(getContext());
            adView.loadAd(adRequest);
       }
       else {
            adContainer.setVisibility(View.GONE);
            // Hides the view with the default ad id, whatever getAdViewId() returns.
            getView().findViewById(R.id.adView).setVisibility(View.GONE);
            hideAds();
        }
    }

    /**
     * Subclasses can override this to point at a different AdView in their layout.
     */
    protected int getAdViewId() {return R.id.adView;}

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        // A stored preference chooses between two ad layouts.
        return PreferenceStore.isNohaAds(getActivity()) ? R.layout.ads_fragment_noha : R.layout.ads_fragment;
    }

    public void hideAds() {
        if (adView!=null) {
            adView.pause();
            adView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }
    public void showAds() {
        if (adsDisabled)
            return;

        if (adView!=null) {
            adView.resume();
            adView.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subclasses return true to suppress ads whatever the stored preference says.
     */
    protected boolean isAdFree() {return false;}
}
