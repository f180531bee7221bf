package com.torbezo.agentplus.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.PortfolioCursorAdapter;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.library.WebServiceConnectFragment;

/**
 * Lists all properties from the local database and reports the one the user picks to the listener.
 * An empty table triggers a web refresh.
 */
public class PortfolioFragment extends WebServiceConnectFragment 
implements AdapterView.OnItemClickListener {

	private OnPortfolioActionListener mActionListener;

	private String mSelectedPropertyId;
	private PortfolioCursorAdapter mAdapter;

	public PortfolioFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.portfolio_fragmentview, null);

		loadPortfolio(view, true);

		return view;
	}

	/**
	 * The adapter and its cursor go with the view, so a view created again builds its own.
	 */
	@Override
	public void onDestroyView() {
		mAdapter.changeCursor(null);
		mAdapter = null;
		super.onDestroyView();
	}

	/**
	 * Queries synchronously on the calling thread. The first call for a view builds the adapter;
	 * later calls only replace its cursor. An empty table is fetched from the web only when
	 * fetchWhenEmpty is set, so the reload after a fetch does not ask again.
	 */
	private void loadPortfolio(View fragmentView, boolean fetchWhenEmpty) {
		//Create a listview listening to a PortfolioCursorAdapter
		//which is bound to a portfolio cursor.
		Cursor portfolioCursor = 
				getActivity().getContentResolver().query(
						AgentPlusDataContract.PROPERTIES_URI, 
						null, null, null, 
						"_id asc");

		if (mAdapter == null) {
			ListView portfolioList = (ListView) 
					fragmentView.findViewById(R.id.listViewPortfolio);

			mAdapter = new PortfolioCursorAdapter(getActivity(), 
					portfolioCursor);
			portfolioList.setAdapter(mAdapter);
			portfolioList.setOnItemClickListener(this);
		} else {
			// changeCursor also closes the previous cursor.
			mAdapter.changeCursor(portfolioCursor);
		}
		
		if (fetchWhenEmpty && portfolioCursor.getCount() == 0) {
			refreshPortfolioFromWeb();
		}

	}

	public void refreshPortfolioFromWeb() {
		Intent intent = new Intent(getActivity().getApplicationContext(), 
				WebService.class);

		// This id must match the check in onServiceResponse.
		intent.putExtra("requestid", "portfoliorequest");
		intent.setAction("com.torbezo.agentplus.webservice.getportfoliorequest");

		getActivity().startService(intent);
	}

	public String getSelectedPropertyId() {
		return mSelectedPropertyId;
	}

	public void setActionListener(OnPortfolioActionListener listener) {
		mActionListener = listener;
	}

	public interface OnPortfolioActionListener {
		public void onPropertySelected(String propertyId);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		//Stash the selected property id into our variable
		mSelectedPropertyId = 
				((Cursor) mAdapter.getItem(position)).getString(0); 

		//Fire back to whomever is using the fragment if they care
		if (mActionListener != null) {
			mActionListener.onPropertySelected(mSelectedPropertyId);
		}
	}
	
	/**
	 * Returns null when the position is past the last row.
	 */
	public String getPropertyId(int position) {
		if (mAdapter.getCount() > position) {
			return ((Cursor) mAdapter.getItem(position)).getString(0); 
		}
		
		return null;
	}

	@Override
	protected void onServiceResponse(String requestid,
			WebServiceResponseStatus requestStatus) {
		if (requestid.equals("portfoliorequest")) {
			if (requestStatus.wasSuccessful()) {
				Log.d("RUN", "Receieved updated portfolio");
				// After a successful refresh the list is reloaded from the database, which now
				// holds the new rows.
				loadPortfolio(getView(), false);
			} else {
				//Inform the user of the issue with a dialog
				DialogFragment fragment = AlertDialogFragment.newInstance(requestStatus.getErrorMsg());
				fragment.show(getFragmentManager(), requestid);
			}
		}
	}
}
