/*
 * Builds one ViewPager page that shows a native ad taken from the application object. The ad is
 * rendered at a size chosen by AppUtils, using either the default look or a fixed custom colour
 * style. A stored preference chooses which look is used. The rendered view goes into the FBAdView
 * container of the inflated page. Any failure is logged, and the page is still returned without
 * the ad.
 */
package com.brireza.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brireza.R;
import com.brireza.base.BaseSupportFragment;
import com.brireza.helper.AppUtils;
import com.brireza.helper.MyApplication;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

public class AdPageFragment extends BaseSupportFragment
{

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static AdPageFragment newInstance( int page )
    {
        // The page number is only stored in the arguments under "page".
        AdPageFragment fragment = new AdPageFragment();
        Bundle args = new Bundle();
        args.putInt( "page", page );
        fragment.setArguments( args );
        return fragment;
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // Inflated first, so a page exists to return even if the ad cannot be rendered.
        ViewGroup rootView = ( ViewGroup ) inflater.inflate( R.layout.fragment_photo_slide_ad_page, container, false );

        try
        {
            // The ad is shared through the application, which must be a MyApplication. A different
            // application class throws ClassCastException, which the catch below logs.
            NativeAd ad = (( MyApplication ) getActivity().getApplication()).getFacebookAd();

            View adView = null;
            NativeAdView.Type adSize = AppUtils.getAdSize( getContext() );

            // The custom style uses a black background, white text and a fixed green button.
            // Otherwise the SDK default style is used.
            if ( PreferenceStore.isPhotoAdCustomColors( getContext() ) )
            {
                // Colors are ARGB ints with full alpha.
                // Create custom style
                NativeAdViewAttributes style = new NativeAdViewAttributes().setBackgroundColor( 0xFF000000 ).setTitleTextColor( 0xFFFFFFFF ).setDescriptionTextColor( 0xFFFFFFFF ).setButtonTextColor( 0xFFFFFFFF ).setButtonColor(Color.parseColor("#71ba5d"));

                // Render the AdView
                adView = NativeAdView.render( getContext(), ad, adSize, style );
            }
            else
            {
                // Render the AdView
                adView = NativeAdView.render( getContext(), ad, adSize );
            }

            // Add the AdView to the view hierarchy
            final RelativeLayout relativeLayout = ( RelativeLayout ) rootView.findViewById( R.id.FBAdView );
            // Attaching inside the try means a missing container or a failed render leaves the
            // container empty.
            relativeLayout.addView( adView );
        }
        catch ( Exception ex )
        {
            // Any exception is logged rather than rethrown, so the pager still gets a page.
            CrashLogger.logToFabric( ex );
        }

        return rootView;
    }
}
