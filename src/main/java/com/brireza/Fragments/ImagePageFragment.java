/*
 * Shows one image page for a photo slider. The image URL is passed through fragment arguments in
 * newInstance(), read in onCreate() and loaded with Glide at its original size. A progress bar in
 * the page layout is hidden when the load either succeeds or fails. Errors thrown while starting
 * the request are logged instead of crashing the page.
 */
package com.brireza.Fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brireza.R;
import com.brireza.base.BaseSupportFragment;
import com.brireza.helper.CrashLogger;

public class ImagePageFragment extends BaseSupportFragment {

    /**
     * Null when the arguments have no "image" entry. No load is started in that case.
     */
    private String imageUrl;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ImagePageFragment newInstance (int page, String url) {
        // The URL is stored under "image" and read back in onCreate(). Fragments built any other way have
        // no arguments.
        ImagePageFragment fragment = new ImagePageFragment();
        // The page number is stored under "page" next to the URL.
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("image", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() returns null for a fragment built without newInstance(), so this line
        // would throw.
        imageUrl = args.getString("image");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_photo_slide_page, container, false);
        ImageView imageView = (ImageView) root.findViewById(R.id.image_view);

        // With no URL, the progress bar stays visible and the image stays empty.
        if (imageUrl!=null)
            loadImage(imageUrl, imageView, root.findViewById(R.id.progressBar1));

        return root;
    }


    private void loadImage (String url, ImageView view, final View progressBar) {
        // Guards against a missing view or context before Glide is started.
        if (url==null || view==null || view.getContext()==null) return;

        try {
            // Glide.with(this) ties the request to this fragment's lifecycle. SIZE_ORIGINAL in
            // both directions loads the image at full resolution rather than scaling it to the
            // view.
            Glide.with(this).load(url).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))

                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The progress bar is hidden even on failure, so the spinner does not
                            // run forever.
                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide set the drawable into the ImageView
                            // itself.
                            return false;
                        }
                    }).into(view);
        }
        catch (Exception ex) {
            // Only exceptions thrown while building or starting the request arrive here. Load
            // failures come through onLoadFailed().
            CrashLogger.logGlide(ex);
        }
    }

}
