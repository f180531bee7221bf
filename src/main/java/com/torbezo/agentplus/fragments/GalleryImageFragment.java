package com.torbezo.agentplus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.webservice.ImageDownloader;

public class GalleryImageFragment extends SherlockFragment {

	private int mShorterScreenSide;

	public GalleryImageFragment() {}

	/**
	 * The id and last-modified time travel as arguments so they survive fragment re-creation.
	 */
	public static Fragment newInstance(String imageId, long imageLastModified) {
		//Create a new fragment and set the image
		//id and last modified time as arguments to the fragment
		Bundle args = new Bundle();
		args.putString("imageid", imageId);
		args.putLong("imagelastmodified", imageLastModified);

		Fragment fragment = new GalleryImageFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//Use the smaller screen dimension as the size to display the image at,
		//for both width and height.
		mShorterScreenSide = Math.min(getActivity().getResources().getDisplayMetrics().widthPixels,
				getActivity().getResources().getDisplayMetrics().heightPixels);

		View view = inflater.inflate(R.layout.galleryimagepage_fragmentview, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewGalleryImage);

		ImageDownloader downloader = 
				new ImageDownloader(R.drawable.blank_property_image_fullimage);

		// The image is requested as a square of the smaller screen side. A 720x1280 screen asks
		// for 720x720.
		Bundle bundle = getArguments();
		
		//Download the image to the image view
		downloader.download(bundle.getString("imageid"), 
				bundle.getLong("imagelastmodified"), 
				mShorterScreenSide, mShorterScreenSide, imageView);

		return view;
	}
}
