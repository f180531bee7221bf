/*
 * Runs an orientation hook before the superclass builds the activity, and resolves an external
 * cache directory by API level. On API 7 and below it prepares a "cache" folder under external
 * storage; newer versions ask the context.
 */
package com.torbezo.agentplus.library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;

public class AgentPlusActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate; the hook here is empty and subclasses may override it.
		setActivityOrientationForSmallDevices();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	public void setActivityOrientationForSmallDevices() {
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDirectory(Context context) {

	    File cacheDirectory;
	    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			try {
				cacheDirectory = new File(Environment.getExternalStorageDirectory() + "/cache");
				// Deleting a non-empty directory fails, so an existing populated folder stays and
				// mkdir is skipped.
				if(cacheDirectory.exists()) cacheDirectory.delete();
				if (!cacheDirectory.exists()) cacheDirectory.mkdir();
			} catch (Exception e){
				// Any exception yields null, so callers must handle a null result.
				cacheDirectory = null;
			}
	    }
	    else
	    {
			cacheDirectory = context.getExternalCacheDir();
	    }
	    return cacheDirectory;
	}
	
	public File getExternalCacheDirectory() {
		return AgentPlusActivity.getExternalCacheDirectory(this);
	}
	
	
}
