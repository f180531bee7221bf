/*
 * Activity counterpart of the fragment receiver, adding response delivery on top of the base
 * activity's cache and orientation helpers. Broadcasts with the response action and default
 * category are accepted only from senders holding ACCESS_DATA. They reach onServiceResponse only
 * between onResume and onPause.
 */
package com.torbezo.agentplus.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbezo.agentplus.Manifest;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;

public class WebServiceConnectFragmentActivity extends AgentPlusActivity {

	private ServiceResponseReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate, so the orientation hook runs first.
		mReceiver = new ServiceResponseReceiver();
	}

	@Override
	protected void onResume() {
		registerReceiver(mReceiver, mReceiver.getFilter(), Manifest.permission.ACCESS_DATA, null);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume; a second unregister would throw.
		unregisterReceiver(mReceiver);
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
			// A missing extra becomes a null argument to the hook.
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
