package com.torbezo.agentplus.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.DocumentListCusorAdapter;
import com.torbezo.agentplus.data.DocumentOnOpenHandler;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.library.WebServiceConnectFragment;

/**
 * Lists the documents of one document type for one property, under a header row built from the
 * titles and widths in the arguments. Opening a document goes through DocumentOnOpenHandler, and
 * its web service result comes back through onServiceResponse.
 */
public class DocumentPageFragment extends WebServiceConnectFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private OnItemClickHandler mItemClickHandler;
	private ListView mDocumentList;
	private DocumentListCusorAdapter mCursorAdapter;
	private boolean mIsLoadingDocument = false;
	
	public DocumentPageFragment() {
		super();
	}
	
	/**
	 * titles and titlewidths are read pairwise by index, so titlewidths needs at least as many
	 * entries as titles. orderindex becomes the loader id on the activity's loader manager, so
	 * each page in one activity needs its own value.
	 */
	public static Fragment newInstance(int orderindex, String doctypeid, 
			String propertyid, String[] titles, float[] titlewidths, String[] justifications) {
		
		Bundle bundle = new Bundle();
		
		bundle.putString("propertyid", propertyid);
		bundle.putString("doctype", doctypeid);
		bundle.putStringArray("titles", titles);
		bundle.putStringArray("justifications", justifications);
		bundle.putFloatArray("titlewidths", titlewidths);
		bundle.putInt("orderindex", orderindex);
		
		DocumentPageFragment fragment = new DocumentPageFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.documentpage_fragmentview, null);
		
		initView(fragmentView);
		return fragmentView;
	}
	
	private void initView(View fragmentView) {
		
		Bundle bundle = getArguments();
		
		int orderindex = bundle.getInt("orderindex");
		
		String[] titles = bundle.getStringArray("titles");
		float[] titlewidths = bundle.getFloatArray("titlewidths");
		
		LinearLayout titleslayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutPageTitles);
		
		for(int i=0; i<titles.length;i++) {
			String title = titles[i];
			float scaleVal = titlewidths[i];
			
			// Width 0 lets the weight alone share out the row. A width of 0.25 gives weight 25.
			// The same widths go to the row adapter, so the columns line up with these headers.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(scaleVal*100));

			TextView titleTextView = new TextView(getActivity());
			titleTextView.setText(title);
			titleTextView.setLayoutParams(params);
			// getDimensionPixelOffset already returns pixels, so the size is set in PX to avoid
			// scaling it a second time.
			titleTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimensionPixelOffset(R.dimen.largetextsize));
			titleTextView.setTextColor(getResources().getColor(R.color.action_color));
			
			titleslayout.addView(titleTextView);
		}
		
		mDocumentList = (ListView) fragmentView.findViewById(R.id.listViewDocumentList);

		// restartLoader drops any earlier loader with this id, so a recreated view always queries
		// again instead of reusing old results.
		getActivity().getSupportLoaderManager().restartLoader(orderindex, null, this);

		mItemClickHandler = new OnItemClickHandler(getActivity().getApplicationContext());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Bundle bundle = getArguments();
		String doctype = bundle.getString("doctype");
		String propertyid = bundle.getString("propertyid");

		return new CursorLoader(
				getActivity(),
				AgentPlusDataContract.DOCUMENT_URI,
				null,
				"fk_doctypeid=? AND fk_propertyid=?",
				new String[] { doctype, propertyid },
				"order_index asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		// A new adapter is built for every cursor that is delivered, and it gets the header widths
		// so each row matches the title columns.
		mCursorAdapter = new DocumentListCusorAdapter(
				getActivity(), 
				cursor, 
				getArguments().getFloatArray("titlewidths"));
		
		mDocumentList.setAdapter(mCursorAdapter);
		mDocumentList.setOnItemClickListener(new OnItemClickHandler(getActivity().getApplicationContext()));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader owns the cursor, so the adapter only lets go of it here.
		mCursorAdapter.swapCursor(null);
	}

	/**
	 * Acts only when a click on this page started a load and the open handler recognises the
	 * request id, so the other pages that are alive do not open the same document again. The
	 * flag is then cleared, so later responses for the same handler show nothing. An empty error
	 * message means no error.
	 */
	@Override
	protected void onServiceResponse(String requestid,
			WebServiceResponseStatus requestStatus) {
		
		//Call the document on open handlers web service handler for a load this page started
		if (mIsLoadingDocument && mItemClickHandler.onWebServiceResponse(requestid, requestStatus)) {
			//If there is an error display that to the user
			if(!requestStatus.getErrorMsg().equals("")) {
				DialogFragment fragment = AlertDialogFragment.newInstance(
						requestStatus.getErrorMsg());
				
				fragment.show(getFragmentManager(), requestid);
			}
			
			mIsLoadingDocument = false;
		}
	}
	
	/**
	 * Ties DocumentOnOpenHandler to this fragment's cursor and dialogs.
	 */
	private class OnItemClickHandler extends DocumentOnOpenHandler {

		public OnItemClickHandler(Context applicationContext) {
			super(applicationContext);
		}

		/**
		 * Without an external cache directory nothing is downloaded and an alert is shown instead.
		 * The flag is set before super so the response is recognised.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			
			//Check to make sure the external cache directory exists
			if (getActivity().getExternalCacheDir() != null) {
				//A document load is starting, mark it so the response is handled here
				mIsLoadingDocument = true;
				
				//Since setup is good let's launch what DocumentOnOpenHandler is designed to
				//do.
				super.onItemClick(adapterView, view, position, id);
			} else {
				DialogFragment fragment = AlertDialogFragment.newInstance(
						getString(R.string.documentpage_noexternalmedia));
				
				fragment.show(getFragmentManager(), "noexternalmedia");
			}
		}

		@Override
		public String getDocumentId(int position) {
			//Have to pass through to the cursor since we're bound to the cursor and still 
			//want to use the default behavior of the DocumentOnOpenHandler
			return ((Cursor) mCursorAdapter.getItem(position)).getString(0);
		}
		
		@Override
		protected void startingDocumentLoad() {
			//Create a progress dialog over the top of the event while we download and
			//open the document
			
			DialogFragment fragment = ProgressDialogFragment.newInstance(
					getString(R.string.documentpage_retrevialmessage));
			
			// This tag must match the lookup in endDocumentLoad, or the progress dialog is never
			// dismissed.
			fragment.show(getFragmentManager(), "documentretrievalprogress");
		}

		@Override
		protected void endDocumentLoad() {
			// The load this page started is over, also when a stored file opened with no response
			// to wait for, so a later download from another page is not handled here.
			mIsLoadingDocument = false;
			Fragment fragment = getFragmentManager().findFragmentByTag(
					"documentretrievalprogress");
			
			// The dialog may already be gone, for example if it was never shown, so a missing one
			// is skipped.
			if (fragment != null) {
				((DialogFragment) fragment).dismiss();
			}
		}

		@Override
		public void noIntentCompatibleAppsFound() {
			DialogFragment fragment = AlertDialogFragment.newInstance(
					getString(R.string.documentpage_nocompatibleapp));
			
			fragment.show(getFragmentManager(), "nocompatibileapps");
		}
	}
	
}
