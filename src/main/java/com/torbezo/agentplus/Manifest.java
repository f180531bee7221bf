/*
 * Holds the app's custom permission names as constants; LoginActivity passes ACCESS_DATA when
 * registering its response receiver.
 */
package com.torbezo.agentplus;

public final class Manifest
{
	
	public static final class permission
	{
		
        public static final String ACCESS_DATA = "com.torbezo.agentplus.contentprovider.ACCESS_DATA";
		
	public static final String C2D_MESSAGE = "com.torbezo.agentplus.permission.C2D_MESSAGE";
	}
	
}
