package com.torbezo.agentplus;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Tells the push broadcast receiver which service class handles delivered messages; the returned
 * name must match GCMIntentService's fully qualified class name or messages go nowhere.
 */
public class GCMReceiver extends GCMBroadcastReceiver
{
    @Override
    protected String getGCMIntentServiceClassName(Context context)
    {    	        
        return "com.torbezo.agentplus.GCMIntentService";
    }  
}
