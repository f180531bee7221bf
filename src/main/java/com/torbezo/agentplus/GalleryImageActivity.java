package com.torbezo.agentplus;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.GalleryCursorAdapter;
import com.torbezo.agentplus.data.GalleryImagePagerAdapter;
import com.torbezo.agentplus.library.WebServiceConnectFragmentActivity;

/**
 * Pages through one property's gallery images, starting at the image whose id came in the intent.
 */
public class GalleryImageActivity extends WebServiceConnectFragmentActivity
{	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.galleryimage_view);		
			
		mPropertyId = getIntent().getStringExtra (PROPERTY_ID_INTENTEXTRA);
		mImageId = getIntent().getStringExtra (STARTIMAGE_ID_INTENTEXTRA);

		getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
		// Both extras are required, and the activity throws instead of showing a gallery with no
		// start point.
		if (mPropertyId == null || mImageId == null)
		{
			throw new RuntimeException ("A propertyid and an imageid is required to display an property image");
		}
		
		initViewPager ();
 	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		boolean result;
		if(item.getItemId ()==android.R.id.home)
		{
			finish ();
			result = true;
		}
		else
		{			
			result = super.onOptionsItemSelected (item);
		}
		
		return result;		
	}
	
	private void initViewPager ()
	{
		//get the view pager
		ViewPager viewPager = (ViewPager) findViewById (R.id.viewPagerGalleryImage);
		
		//retrieve the cursor for the property, and move to the position that was passed in
		Cursor imageCursor = getContentResolver().query(AgentPlusDataContract.GALLERY_URI, 
				null, 
				"fk_propertyid=?", 
				new String[] {mPropertyId}, 
				"orderindex asc");	
		
		// On first setup the start image is located; otherwise only the cursor is replaced.
		if (mAdapter == null)
		{
			//find the pager does not support the moveToPosition like a cursor we have to iterate through each one		
			imageCursor.moveToFirst ();
			int targetImageIndex = -1;
			while (!imageCursor.isAfterLast () )
			{
				// This assumes column 0 of each gallery row holds the image id.
				if(imageCursor.getString (0).equals (mImageId) )
				{
					targetImageIndex = imageCursor.getPosition ();
					break;
				}			
				imageCursor.moveToNext ();
			}
			
			//reset the cursor back to the first.  This enables a restore to work to make sure it is at the right place in the pager.
			imageCursor.moveToFirst ();	
			CursorAdapter cursorAdapter = new GalleryCursorAdapter (this, 
					imageCursor);			 
		 		
			mAdapter = new GalleryImagePagerAdapter (getSupportFragmentManager(), cursorAdapter);	
			viewPager.setAdapter (mAdapter);
			
			// If the id is not in the gallery, the pager stays on the first image.
			if(targetImageIndex!=-1)
			{
				viewPager.setCurrentItem (targetImageIndex);
			}
		}
		else
		{
			//reuse the existing adapter with the new cursor
			mAdapter.swapCursor (imageCursor);
		}
		
		
	}
	
	@Override
	protected void onDestroy ()
	{
		// Closes the gallery cursor that the pager read
		mAdapter.swapCursor (null);
		super.onDestroy ();
	}
	
	private GalleryImagePagerAdapter mAdapter;
	private String mPropertyId;
	private String mImageId;
	/**
	 * Callers must use these exact constants as the extra keys.
	 */
	public static final String PROPERTY_ID_INTENTEXTRA = "033a403f-0a7b-4808-9957-6f0709199688";
	public static final String STARTIMAGE_ID_INTENTEXTRA = "4a8f64e1-efe6-446f-b5cb-2955a4ab7a68";
}
