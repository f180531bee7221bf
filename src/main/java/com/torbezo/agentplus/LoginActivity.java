/*
 * Shows the login screen, validates member id and password, and sends login and forgotten-password
 * requests to WebService as intents. Answers come back as
 * "com.torbezo.agentplus.webservice.response" broadcasts that ResultReceiver handles only while
 * the activity is resumed. The progress dialog tagged "loginProgressDialog" links the steps: the
 * background task shows it, and either a login response or onPause dismisses it. A successful
 * login opens PortfolioActivity and finishes this activity.
 */
package com.torbezo.agentplus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;
import com.torbezo.agentplus.fragments.AlertDialogFragment;
import com.torbezo.agentplus.fragments.ForgotPasswordDialogFragment;
import com.torbezo.agentplus.fragments.ProgressDialogFragment;

public class LoginActivity extends FragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener, DialogInterface.OnClickListener
{
		
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Window features must be requested before setContentView below, or Android throws.
		getWindow().requestFeature (Window.FEATURE_NO_TITLE);
		
        //if 480 or below lock the orientation on portrait
        this.setActivityOrientationForSmallDevices ();
        
		// Created here so the receiver exists before onResume registers it.
		mResultReceiver = new ResultReceiver ();
		
		setContentView (R.layout.agentpluslogin_view);
		
		findViewById (R.id.buttonLogin).setOnClickListener (this);
		findViewById (R.id.buttonHelp).setOnClickListener (this);
		findViewById (R.id.buttonForgotPassword).setOnClickListener (this);
		
		EditText passwordEditText = (EditText) findViewById (R.id.editTextPassword);
		EditText memberIdEditText = (EditText) findViewById (R.id.editTextMemberId);		
		// Prefills the member id from the "lastmemberid" preference, or leaves the box empty when
		// none is stored.
		memberIdEditText.setText (getSharedPreferences (getString (R.string.shared_preferences), Context.MODE_PRIVATE).getString ("lastmemberid", "") );
		
		passwordEditText.setOnEditorActionListener (this);
	};	
	
	/**
     * lock the orientation of the app if the longest side of the display is 480px or less.
     */
    @SuppressLint ("NewApi")
    public void setActivityOrientationForSmallDevices ()
    {
    	//obtain window size 
        
        Display display = getWindowManager ().getDefaultDisplay();
        int displaySize = 0;
        // API 13 and up report size through getSize; older versions fall back to getWidth and
        // getHeight. For example, 320x480 gives 480 and locks portrait, while 480x800 gives 800
        // and leaves rotation free.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point ();
            display.getSize (size);
            displaySize = Math.max (size.x, size.y);
        }
        else
        {
            displaySize =  Math.max (display.getWidth(), display.getHeight()); 
        }
        
        //if 480 or below, lock orientation to portrait
        if(displaySize <= 480)
        {
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);            
        }   
    }
	
	@Override
	protected void onResume ()
	{
		// The receiver is registered only while resumed, so responses arriving while paused are
		// not seen. Only senders holding the app's signature permission reach it.
		registerReceiver (mResultReceiver, mResultReceiver.getFilter (), Manifest.permission.ACCESS_DATA, null);
		super.onResume ();
	}
	
	@Override
	protected void onPause ()
	{
		// With the receiver unregistered below, a login response arriving while paused is never
		// seen, so the dialog is removed here rather than left waiting for it.
		DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager ().findFragmentByTag ("loginProgressDialog");
		if (progressDialog != null)
		{
			progressDialog.dismiss ();
		}
		
		// Balances the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver (mResultReceiver);
		super.onPause ();
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		return true;
	}
	
	@Override
	public void onClick (View view)
	{
		// Each button is told apart by its view id; all three share this activity as listener.
		if (view.getId () == R.id.buttonLogin)
		{
			attemptLogin (); 
		}		
		else if (view.getId () == R.id.buttonHelp)
		{
			DialogFragment fragment = AlertDialogFragment.newInstance (getString (R.string.login_help_content),
					getString (R.string.login_help_title) );
			fragment.show (getSupportFragmentManager (), "helpDialog");
		}
		else if (view.getId () == R.id.buttonForgotPassword)
		{
			EditText memberTextBox = (EditText) findViewById (R.id.editTextMemberId);
			// The dialog starts with whatever member id is currently typed.
			DialogFragment fragment = ForgotPasswordDialogFragment.newInstance (memberTextBox.getText ().toString () );
			
			//set this activity as the onclick listener and display
			((ForgotPasswordDialogFragment) fragment).setOnClickListener (this);		
			fragment.show (getSupportFragmentManager (), "forgotPasswordDialog");
		}
	}
	
	/**
	 * Finds the forgot-password dialog by the tag it was shown with and sends its member id to the
	 * service; the `which` value is not checked. If the fragment is missing, no request is sent
	 * but the dialog is still dismissed.
	 */
	@Override
	public void onClick (DialogInterface dialog, int which)
	{	
		//get the member id from the fragment so we know whose password is being requested.
		ForgotPasswordDialogFragment dialogFragment = (ForgotPasswordDialogFragment) getSupportFragmentManager ().findFragmentByTag ("forgotPasswordDialog");
		if (dialogFragment != null)
		{
			String memberId = dialogFragment.getMemberId ();
			
			//call the service to get the password
			Intent serviceIntent = new Intent (getApplicationContext (), WebService.class);
			serviceIntent.setAction ("com.torbezo.agentplus.webservice.forgottenpassword");
			
			serviceIntent.putExtra ("memberid", memberId);
			// This requestid is what ResultReceiver compares against to recognise the answer.
			serviceIntent.putExtra ("requestid", "forgottenpassword");
			
			startService (serviceIntent);
		}
		dialog.dismiss ();
	}
	
	@Override
	public void onBackPressed ()
	{		
		// Reports a cancelled result to whichever activity started this one for a result.
		setResult (RESULT_CANCELED);
		super.onBackPressed ();
	}
	
	private void attemptLogin ()
	{		
		EditText memberIdTextBox = (EditText) findViewById (R.id.editTextMemberId);
		EditText passwordTextBox = (EditText) findViewById (R.id.editTextPassword);
		boolean validated = true;
		
		String memberId = memberIdTextBox.getText ().toString ();
		String password = passwordTextBox.getText ().toString ();
		
		// Only an exactly empty string fails, so whitespace passes. Password is checked before
		// member id, so when both are empty the member id box ends up with focus.
		if (password.equals ("") )
		{
			validated = false;
			passwordTextBox.setError (getString (R.string.error_nopassword) );
			passwordTextBox.requestFocus ();
		}
		else
		{
			passwordTextBox.setError (null);
		}
		
		if (memberId.equals ("") )
		{
			validated = false;
			memberIdTextBox.setError (getString (R.string.error_nomemberid) );
			memberIdTextBox.requestFocus ();			
		}
		else
		{
			memberIdTextBox.setError (null);
		}
		
		if (validated)
		{
			// Reached only when both fields are non-empty.
			LoginBackgroundTask task = new LoginBackgroundTask (memberId, password);
			task.execute ();
		}		
	}	
	
	@Override
	public boolean onEditorAction (TextView textBox, int actionId, KeyEvent event)
	{
		// Pressing Done on the password keyboard submits; returning false leaves the event
		// unconsumed.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			attemptLogin ();
		} 	
		return false;
	}	
	
	private void switchToPortfolio ()
	{
		//switch to the portfolio screen
		Intent intent = new Intent (this, PortfolioActivity.class);		
		startActivity (intent);
		// Finishing removes the login screen from the back stack.
		finish ();
	}
	
	/**
	 * Shows the progress dialog on the UI thread, then only starts the WebService request in the
	 * background. It produces no result, because the outcome arrives later as a broadcast to
	 * ResultReceiver.
	 */
	private class LoginBackgroundTask extends AsyncTask<Void, Void, Void>
	{
		public LoginBackgroundTask (String memberId, String password)
		{			
			mMemberId = memberId;
			mPassword = password;
		}
		
		@Override
		protected void onPreExecute ()
		{			
			DialogFragment progressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_loggingin));
			progressDialog.show (getSupportFragmentManager (), "loginProgressDialog");
			super.onPreExecute ();
		}
		
		@Override
		protected Void doInBackground (Void... params)
		{			
			Intent serviceIntent = new Intent (getApplicationContext (), WebService.class);
			serviceIntent.setAction ("com.torbezo.agentplus.webservice.loginrequest");
			
			// "login" is the requestid ResultReceiver matches to dismiss the progress dialog and
			// act on the status.
			serviceIntent.putExtra ("requestid", "login");
			serviceIntent.putExtra ("memberid", mMemberId);
			serviceIntent.putExtra ("password", mPassword);
			
			startService (serviceIntent);
			
			return null;
		}
		
		private String mMemberId;
		private String mPassword;
	}
	
	/**
	 * Handles WebService response broadcasts, reading the status parcel and the requestid that
	 * says which request was answered. Responses with other request ids are ignored.
	 */
	private class ResultReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive (Context context, Intent intent)
		{			
			WebServiceResponseStatus status = intent.getParcelableExtra ("status");
			String requestId = intent.getStringExtra ("requestid");
			boolean refresh = false;
			
			if (requestId.equals ("login") )
			{
				refresh = true;				
				DialogFragment progressDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag ("loginProgressDialog");
				if (progressDialog != null)
				{
					progressDialog.dismiss ();
				}
				
				// On failure the activity stays open, and any error message is shown by the check
				// below.
				if (status.wasSuccessful () )
				{
					switchToPortfolio ();
				}				
			}			
			else if (requestId.equals ("forgottenpassword") )
			{
				refresh = true;
			}
			
			// An alert appears only for login or forgotten-password responses with a non-empty
			// error message. For example, a failed login carrying a message dismisses the progress
			// dialog and then shows that message.
			if (refresh && !status.getErrorMsg ().equals ("") )
			{
				DialogFragment fragment =
						AlertDialogFragment.newInstance (status.getErrorMsg ());				
				fragment.show (getSupportFragmentManager (),
						"LoginDialogAlert");
			}
		}
		
        public IntentFilter getFilter ()
        {
            
            // Broadcasts must use this action; the receiver is registered with this filter in
            // onResume.
            IntentFilter filter = new IntentFilter ("com.torbezo.agentplus.webservice.response");
            filter.addCategory (Intent.CATEGORY_DEFAULT);
            
            return filter;
        }
	}
	
	private ResultReceiver mResultReceiver;
}
