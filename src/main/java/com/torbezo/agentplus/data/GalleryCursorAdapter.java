/*
 * Fills a grid with square image views, one per cursor row, and asks ImageDownloader to load each
 * row's image into its view. The square size is chosen so that the configured number of columns,
 * with the spacing between them, fills the screen width.
 */
package com.torbezo.agentplus.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.webservice.ImageDownloader;

public class GalleryCursorAdapter extends CursorAdapter {
	
	private ImageDownloader mImageDownloader;
	private int mScreenWidth;

	public GalleryCursorAdapter(Context context, Cursor c) {
		super(context, c, false);

		mImageDownloader = new ImageDownloader(R.drawable.blank_property_image_small);

		// The usable width is the screen width less one spacing at each edge. For example, 1080 px
		// with 16 px spacing gives 1048.
		mScreenWidth =  context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelOffset(R.dimen.gallery_imagespacing) * 2);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String imageId = cursor.getString(0);
		// newView made the view square, so its width serves as both the download width and the
		// download height. Column 2 is the value that GalleryImagePagerAdapter reads as the
		// modified date.
		int size = view.getLayoutParams().width;
		mImageDownloader.download(imageId, cursor.getLong(2), size, size, (ImageView) view);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ImageView view = new ImageView(context);
		
		int totalSpaces = (context.getResources().getInteger(R.integer.gallery_columns) -1) * context.getResources().getDimensionPixelOffset(R.dimen.gallery_imagespacing);
		// Example with 3 columns and 16px spacing: totalSpaces = 32 and size = (1048 - 32) / 3 =
		// 338, using integer division.
		int size = (mScreenWidth - totalSpaces) / context.getResources().getInteger(R.integer.gallery_columns);
		
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
		view.setLayoutParams(params);
		
		// FIT_XY stretches the image to fill the square, and the padding over the white background
		// leaves a white frame around it.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		int padding = context.getResources().getDimensionPixelOffset(R.dimen.gallery_imagepadding);
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundColor(Color.WHITE);
		
		view.setVisibility(View.VISIBLE);
		
		return view;
	}

}
