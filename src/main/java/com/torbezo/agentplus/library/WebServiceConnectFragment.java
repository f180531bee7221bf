/*
 * Delivers web service response broadcasts to fragment subclasses through onServiceResponse. The
 * receiver listens only while the fragment is resumed, and only from senders holding the
 * ACCESS_DATA permission. Each broadcast's "requestid" and "status" extras are unpacked and passed
 * to the hook, whose default does nothing.
 */
package com.torbezo.agentplus.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.torbezo.agentplus.Manifest;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;

public class WebServiceConnectFragment extends SherlockFragment {

	private ServiceResponseReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One receiver is built per fragment and reused for every resume and pause pair.
		mReceiver = new ServiceResponseReceiver();
	}

	@Override
	public void onResume() {
		getActivity().registerReceiver(mReceiver, mReceiver.getFilter(), Manifest.permission.ACCESS_DATA, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Must pair with the registration in onResume, since unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(mReceiver);
		super.onPause();
	}
	
	private class ServiceResponseReceiver extends BroadcastReceiver {

		public IntentFilter getFilter() {
			final IntentFilter filter = new IntentFilter(
					"com.torbezo.agentplus.webservice.response");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			return filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras arrive as null for both arguments.
			final WebServiceResponseStatus rs = intent
					.getParcelableExtra("status");
			onServiceResponse(
					intent.getStringExtra("requestid"), rs);
		}
	}

	protected void onServiceResponse(final String requestId,
			final WebServiceResponseStatus status) {
	}

}
