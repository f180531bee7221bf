package com.torbezo.agentplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.fragments.AlertDialogFragment;
import com.torbezo.agentplus.fragments.PortfolioFragment;
import com.torbezo.agentplus.fragments.ProgressDialogFragment;
import com.torbezo.agentplus.fragments.PropertyDetailsFragment;
import com.torbezo.agentplus.fragments.VerificationDialogFragment;
import com.torbezo.agentplus.library.WebServiceConnectFragmentActivity;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;

/**
 * Main screen. It shows the portfolio, sends logout and switch-property requests, and opens
 * property details from a notification.
 */
public class PortfolioActivity extends WebServiceConnectFragmentActivity
		implements PortfolioFragment.OnPortfolioActionListener
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{		
		super.onCreate (savedInstanceState);	
		
		SharedPreferences preferences = getSharedPreferences (getString (R.string.shared_preferences), 
				MODE_PRIVATE);
		
		//if not logged in, then login
		if(!preferences.contains ("sessionid"))
		{
			Intent intent = new Intent (this, LoginActivity.class);
			startActivityForResult (intent, 10);
			finish ();
		}
		else
		{								
			setContentView (R.layout.portfolio_view);
			
			//hide the title
			getSupportActionBar ().setDisplayShowTitleEnabled (false);
			registerForGCM (preferences.getString ("registrationid", "") );	
			
			//determine if we should launch property details for a notification.  Only do it if we were not launched from history
			if(getIntent ().hasExtra ("propertyid") && (getIntent ().getFlags () & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
			{
				String propertyId = getIntent ().getStringExtra ("propertyid");
				
				//remove the extra so we don't activate back app to this
				getIntent().removeExtra ("propertyid");
				
				//launch property details
				launchPropertyDetails (propertyId, getIntent().getExtras () );				
			}
		}				
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent resultIntent)
	{								
		// 10 is the request code used when launching LoginActivity in onCreate.
		if(requestCode == 10)
		{			
			//after login we want to register for GCM
			registerForGCM (getSharedPreferences (getString (R.string.shared_preferences), MODE_PRIVATE).getString ("registrationid", ""));	
		}
		
		super.onActivityResult (requestCode, resultCode, resultIntent);
	}
	
	private void registerForGCM (String currentRegistrationId)
	{	
		//check device for GCM
		GCMRegistrar.checkDevice (this);
		GCMRegistrar.checkManifest (this);
		
		final String regId = GCMRegistrar.getRegistrationId (this);
		// regId is read before register, so the logged value is the previously stored id and is
		// empty on first run. GCMIntentService.onRegistered sends the new id to the web service.
		GCMRegistrar.register (this, getString (R.string.gcm_senderid) );
			
		Log.v ("RUN", "Registered: " + regId);
	}
	
	@Override
	public void onAttachFragment (Fragment fragment)
	{
		// The listener is set again whenever a PortfolioFragment attaches, including after
		// recreation.
		if (fragment instanceof PortfolioFragment)
		{
			((PortfolioFragment) fragment).setActionListener (this);
		}
		
		super.onAttachFragment (fragment);
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater ().inflate (R.menu.portfolio_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{	
		if (item.getItemId () == R.id.menu_portfolio_refresh)
		{
			PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager ()
					.findFragmentById (R.id.fragmentPortfolioList);
			
			fragment.refreshPortfolioFromWeb ();
		}
		else if(item.getItemId ()== R.id.menu_portfolio_logout)
		{
			//display the progress dialog for logging out
			DialogFragment progressDialog = ProgressDialogFragment.newInstance (getString (R.string.progress_loggingout) );
			// onServiceResponse looks up this dialog by the tag "logoutProgressDialog".
			progressDialog.show (getSupportFragmentManager (), "logoutProgressDialog");
			
			//log out of the web service
			Intent serviceIntent = new Intent (this, WebService.class);
			serviceIntent.setAction ("com.torbezo.agentplus.webservice.logoutrequest");	
			
			serviceIntent.putExtra ("requestid", "logoutrequest");		
			startService (serviceIntent);
		}
		else if(item.getItemId ()== R.id.menu_portfolio_addproperty)
		{
			DialogFragment dialog = 
					VerificationDialogFragment.newInstance (getString (R.string.switchproperty_confirmationmessage),
							getString (R.string.switchproperty_confirmationtitle),
							getString (R.string.switchproperty_confirmationbutton) );
			
			//set and event to show that we are processing.  
			((VerificationDialogFragment) dialog).setOnClickListener (new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick (DialogInterface dialog, int which)
				{
					//show the processing dialog
					DialogFragment progressDialog = ProgressDialogFragment.newInstance (
							getString (R.string.switchproperty_processingmessage) );
					progressDialog.show (getSupportFragmentManager(), "progressdialog");
					
					PortfolioFragment fragment = (PortfolioFragment) getSupportFragmentManager ()
							.findFragmentById (R.id.fragmentPortfolioList);					
					
					Intent serviceIntent = new Intent (PortfolioActivity.this, WebService.class);
					serviceIntent.setAction ("com.torbezo.agentplus.webservice.switchpropertyrequest");
					// Sends the id at index 0 of the list fragment.
					serviceIntent.putExtra ("propertyid", fragment.getPropertyId (0) );
					serviceIntent.putExtra ("requestid", "switchpropertyrequest");
					
					PortfolioActivity.this.startService (serviceIntent);
				}
			});			
			
			dialog.show (getSupportFragmentManager (), "switchconfirmation");
		}		
		// Every item also goes to super, and super's result is returned.
		return super.onOptionsItemSelected (item);
	}
	
	@Override
	protected void onServiceResponse (String requestId, WebServiceResponseStatus status)
	{	
		
		//if the request was for logoutrequest, then we want to dismiss the dialog, and go back to the login screen
		if(requestId.equals ("logoutrequest"))
		{
			//remove the alert dialog.
			DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag ("logoutProgressDialog");
			if(fragment!=null)
			{
				fragment.dismiss ();
			}			
			
			//switch to the login activity, and finish this activity
			Intent intent = new Intent (this, LoginActivity.class);
			startActivity (intent);
			finish ();
		}
		
		// This is checked separately from logout, not as an else.
		if(requestId.equals ("switchpropertyrequest"))
		{
			//show error message (even if it was successful)
			if(!status.getErrorMsg ().equals (""))
			{
				DialogFragment fragment = AlertDialogFragment.newInstance (status.getErrorMsg () );
				fragment.show (getSupportFragmentManager (), "switchdialogmessage");
			}
			
			//if there was a progress dialog created, remove it
			DialogFragment fragment = (DialogFragment) getSupportFragmentManager ().findFragmentByTag ("progressdialog");
			if(fragment!=null)
			{
				fragment.dismiss ();
			}
		}		
	}

	@Override
	protected void onDestroy ()
	{
		//destroy anything in the external cache when destroying activity
		File externalCache = getExternalCacheDirectory ();
		if(externalCache!=null)
		{
			File[] externalCacheArray = externalCache.listFiles ();
			for(int index =0;index<externalCacheArray.length; index++)
			{
				File externalCacheFile = externalCacheArray[index];
				if(externalCacheFile.exists ())
				{
					externalCacheFile.delete ();
				}
			}
		}
		super.onDestroy ();
	}

	@Override
	public void onPropertySelected (String propertyId)
	{		
		//if not landscape load the property details page
		if(getResources ().getConfiguration ().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			launchPropertyDetails (propertyId, null);
		}				
		else
		{
			PropertyDetailsFragment propertyDetailsFragment = 
					(PropertyDetailsFragment) getSupportFragmentManager ().findFragmentById (R.id.fragmentPropertyDetails);
			
			propertyDetailsFragment.loadData (propertyId);
		}		
	}

	private void launchPropertyDetails (String propertyId, Bundle extras)
	{
		Intent intent = new Intent (PortfolioActivity.this, PropertyDetailsActivity.class);
		// PropertyDetailsActivity receives the property id under this key.
		intent.putExtra (PropertyDetailsActivity.PROPERTYID_INTENTEXTRA, propertyId);		
		
		if(extras!=null)
		{
			// Added after the id, so an extra with the same key would overwrite it.
			intent.putExtras (extras);
		}
		
		startActivity (intent);
	}
}
