/*
 * Shows the image gallery for one property. onCreate reads the property id from the intent and
 * throws without one, then onStart passes that id to the gallery fragment declared in the layout,
 * which loads the images. The action bar's Up item finishes the activity.
 */
package com.torbezo.agentplus;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.fragments.PropertyGalleryFragment;
import com.torbezo.agentplus.library.AgentPlusActivity;

public class PropertyGalleryActivity extends AgentPlusActivity {

	public static final String PROPERTY_ID_INTENTEXTRA = "aaac6d38-af3f-49b4-ad73-7985babd4246";
	
	private String mPropertyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise the view
		setContentView(R.layout.gallery_view);
		
		mPropertyId = getIntent().getStringExtra(PROPERTY_ID_INTENTEXTRA);
		
		if(mPropertyId == null)
			throw new RuntimeException("A property id is required to show the gallery");
		
		// Enable the application icon as Up
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is handled here, and any other item is left to the superclass.
		boolean handled = true;
		
		int menu_itemid = item.getItemId();
		
		// Closing activity
		if(menu_itemid == android.R.id.home)
			finish();
		else handled = super.onOptionsItemSelected(item);
			
		return(handled);
	}
	
	/**
	 * This runs each time the activity becomes visible, so the gallery is reloaded on every
	 * return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Get reference to the property gallery fragment
		PropertyGalleryFragment galleryFragment = (PropertyGalleryFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentGallery);
		
		// Trigger the gallery to load images for the property
		galleryFragment.loadGallery(mPropertyId);
		
	}
	
}
