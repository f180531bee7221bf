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
		setActivityOrientationForSmallDevices();
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	public void setActivityOrientationForSmallDevices() {
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDirectory(Context context) {

	    File toret;
	    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			try {
				toret = new File(Environment.getExternalStorageDirectory() + "/cache");
				if(toret.exists()) toret.delete();
				if (!toret.exists()) toret.mkdir();
			} catch (Exception e){
				toret = null;
			}
	    }
	    else
	    {
			toret = context.getExternalCacheDir();
	    }
	    return toret;
	}
	
	public File getExternalCacheDirectory() {
		return AgentPlusActivity.getExternalCacheDirectory(this);
	}
	
	
}
