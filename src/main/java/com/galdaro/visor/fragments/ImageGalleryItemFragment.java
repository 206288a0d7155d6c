/*
 * Shows one zoomable gallery image with an optional caption, built from the caption text and image
 * URL passed to newInstance. onCreate reads both from the arguments, and onCreateView binds the
 * views and calls initViews. initViews shows or hides the caption, sets up tap-to-fade and loads
 * the image with Glide into the touch view.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageGalleryItemFragment extends Fragment {
    
	private static final String ARG_CUT_LINE = "cutLine";
    private static final String ARG_IMAGE_URL = "imageURL";
    
    private String mCutLine;
	private String mImageUrl;
    
    ImageViewTouch mImage;
	TextView mTextView;
	/**
	 * Set in initViews; stops the tap handler from fading in a caption that was never shown.
	 */
	private boolean mCutLineAvailable;
    
    public static ImageGalleryItemFragment newInstance(String cutLine, String resURI) {
    	ImageGalleryItemFragment instanceFragment = new ImageGalleryItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUT_LINE, cutLine);
        args.putString(ARG_IMAGE_URL, resURI);
        instanceFragment.setArguments(args);
        return instanceFragment;
    }
    
    /**
     * An empty public constructor lets the framework recreate the fragment, which then gets its
     * data back from the arguments.
     */
    public ImageGalleryItemFragment() 
	{}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null, which hides the caption and gives Glide a null
        // URL.
        if (getArguments() != null) {
            mCutLine = getArguments().getString(ARG_CUT_LINE);
            mImageUrl = getArguments().getString(ARG_IMAGE_URL);
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View myView = inflater.inflate(R.layout.fragment_image_gallery_item, container, false);

		mImage = (ImageViewTouch) myView.findViewById(R.id.image_gallery_image);
		mTextView = (TextView)myView.findViewById(R.id.image_gallery_cutline);

		initViews(myView.getContext());
		return myView;
	}
    
   	private void initViews(Context context) {
	
		// CutLine format:
		if (mCutLine != null && mCutLine.isEmpty() == false) {
			// Line breaks are removed so the caption reads as a single line of text.
			mCutLine = mCutLine.replace("\n", "");
			mTextView.setText(mCutLine);
			mTextView.setVisibility(View.VISIBLE);
			mCutLineAvailable = true;
		} else {
			mTextView.setVisibility(View.GONE);
			mCutLineAvailable = false;
		}

		// A single tap fades the cut line out or back in
		mImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
				// Only a fully opaque caption fades out; any other alpha, including partway
				// through a fade, fades back in over 400 ms.
				if (mCutLineAvailable && mTextView.getAlpha() == 1f) {
					mTextView.animate().alpha(0f).setDuration(400);
				} else if (mCutLineAvailable) {
					mTextView.animate().alpha(1f).setDuration(400);
				}
			}
		});

		// Fits the whole image on screen at first, before the user zooms.
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		// The same drawable is used while loading and when the load fails, so the slot is never
		// left blank.
		final Drawable placeholderDrawable = ResourceResolver.getDrawableByLevel(getContext(), "news_list_img_default.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		// Loads the image as a bitmap, scaled with fitCenter, and caches both the source and the
		// resized result on disk.
		Glide.with(context)
				.load(mImageUrl)
				.asBitmap()
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(placeholderDrawable)
				.error(placeholderDrawable)
				.into(mImage);
	}
}
