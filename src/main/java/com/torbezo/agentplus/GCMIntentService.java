/*
 * Turns each incoming push message into a single tappable notification and passes the device's
 * push registration id to the web service layer. onMessage parses the JSON in the "data" extra and
 * copies its property, screen, section and row values into an intent that opens PortfolioActivity
 * when tapped. The same fixed notification id is used for every message, so a new message replaces
 * the one still showing. Error and unregister callbacks do nothing.
 */
package com.torbezo.agentplus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torbezo.agentplus.data.webservice.WebServiceDataProcessor;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService
{
	public GCMIntentService()
	{
		super ("agentplus");
	}
	
	@Override
	protected void onError (Context context, String errorId)
	{
	}

	@Override
	protected void onMessage (Context context, Intent gcmIntent)
	{
		//extract values from gcm
		Bundle extras = gcmIntent.getExtras();	
		try
		{
			// If "data" or any of the five keys read below is missing, a JSONException skips the
			// notification entirely and only the error is logged; the extras dump further down
			// still runs.
			JSONObject messageJSON = new JSONObject (extras.getString ("data") );
			String message =  messageJSON.getString ("message");
			String id =  messageJSON.getString ("id");
			String screen =  messageJSON.getString ("s");
			String section =  messageJSON.getString ("sec");
			String row =  messageJSON.getString ("row");
			
			//create an intent for back
			Intent intent = new Intent (context, PortfolioActivity.class);
			intent.putExtra ("propertyid", id);
			intent.putExtra ("section", section);
			intent.putExtra ("screen", screen);
			intent.putExtra ("row", row);
			intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction (Long.toString (System.currentTimeMillis () ) ); //need action to make sure extras changes get picked up (read pendingintent documentation)
			// The request code comes from the "collapse_key" extra read as an int, falling back to
			// 0; FLAG_UPDATE_CURRENT puts the new extras into a matching pending intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, gcmIntent.getIntExtra ("collapse_key", 0), intent,
	                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			
			//show the notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder (context);
			builder.setContentTitle (context.getString (R.string.app_name) );
			builder.setAutoCancel (true);
			builder.setContentText (message);
			builder.setSmallIcon (R.drawable.notifyicon);
			builder.setContentIntent (pendingIntent);
			NotificationCompat.BigTextStyle notification = new NotificationCompat.BigTextStyle (builder);
			notification.bigText (message);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
			// Posting under a constant id means a later message overwrites the earlier
			// notification instead of stacking beside it.
			notificationManager.notify (2542345, builder.build () );
		}
		catch (JSONException e)
		{
			Log.e ("RUN", "Message JSON was send in an incorrect format");
		}
		
		//for test, just print any data we receive
		StringBuilder messageReceived = new StringBuilder ();
		messageReceived.append ("received message\n");
		// Logs every extra key with its string value, one after another, at debug level.
		for (String key : extras.keySet () )
		{
			messageReceived.append ("key: " + key + "\n");
			messageReceived.append ("message: " + extras.getString (key) );
			messageReceived.append ("\n");
		}
		
		Log.d ("RUN", messageReceived.toString () );
	}

	@Override
	protected void onRegistered (Context context, String regId)
	{	
		// The web service processor is built with the company id from resources, then handed the
		// new registration id.
		WebServiceDataProcessor webServiceDataProcessor = new WebServiceDataProcessor (context,
				context.getString (R.string.company_id) );		
		webServiceDataProcessor.registerAndroidDevice (regId);
	}

	@Override
	protected void onUnregistered (Context context, String regId)
	{
	}
}
