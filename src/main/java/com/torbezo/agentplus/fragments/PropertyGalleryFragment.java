package com.torbezo.agentplus.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torbezo.agentplus.GalleryImageActivity;
import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.GalleryCursorAdapter;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.library.WebServiceConnectFragment;

/**
 * Shows a property's gallery as a grid. It loads the database copy first, then refreshes it from
 * the web service.
 */
public class PropertyGalleryFragment 
extends WebServiceConnectFragment
implements AdapterView.OnItemClickListener {

	private GalleryCursorAdapter mAdapter;
	private String mPropertyId;
	
	public PropertyGalleryFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.gallery_fragmentview, null);
	}
	
	/**
	 * Call only once the view exists, because the first database load looks up the grid through
	 * getView.
	 */
	public void loadGallery(String propertyid) {
		mPropertyId = propertyid;
		
		loadGalleryFromDB();
		
		//Also request the gallery from the web service; the response
		//triggers a reload from the database.
		Intent intent = new Intent(getActivity().getApplicationContext(), 
				WebService.class);

		intent.setAction("com.torbezo.agentplus.webservice.getgalleryrequest");
		// The request id includes the property id. A response for a previously selected property
		// then fails the match in onServiceResponse and does not reload the grid.
		intent.putExtra("requestid", "galleryrequest"+propertyid);
		intent.putExtra("propertyid", mPropertyId);
		getActivity().startService(intent);
	}
	
	public void loadGalleryFromDB() {
		
		//First try to load the gallery from the database
		Cursor galleryCursor = getActivity().getContentResolver().query(
				AgentPlusDataContract.GALLERY_URI,
				null,
				"fk_propertyid=?",
				new String[] { mPropertyId },
				"orderindex asc");
		
		//If we haven't bound the gallery to the adapter yet create
		//create one and bind it to the gridview otherwise just flip the old cursor
		//with the new one, closing the old one.
		if (mAdapter == null) {
			GridView galleryGridView = (GridView) 
					getView().findViewById(R.id.gridViewGallery);
	
			mAdapter = new GalleryCursorAdapter(getActivity(), galleryCursor);
			
			galleryGridView.setAdapter(mAdapter);
			
			galleryGridView.setOnItemClickListener(this);
		} else {
			mAdapter.changeCursor(galleryCursor);
		}
	}

	@Override
	protected void onServiceResponse(String requestid,
			WebServiceResponseStatus requestStatus) {
		//When the gallery request for the current property succeeds
		//reload the gallery from the database
		if (requestid.equals("galleryrequest" + mPropertyId)) {
			if (requestStatus.wasSuccessful()) {
				loadGalleryFromDB();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		//Get the image id for the item position selected
		String imageId = ((Cursor) mAdapter.getItem(position)).getString(0);
	
		Intent intent = new Intent(getActivity(), GalleryImageActivity.class);
		
		intent.putExtra(GalleryImageActivity.PROPERTY_ID_INTENTEXTRA, mPropertyId);
		intent.putExtra(GalleryImageActivity.STARTIMAGE_ID_INTENTEXTRA, imageId);
		startActivity(intent);
		
	}
	
	
}
