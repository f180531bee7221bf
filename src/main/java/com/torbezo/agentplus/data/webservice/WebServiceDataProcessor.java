/*
 * Talks to the remote property-management web service over HTTPS and copies its answers into the
 * app's content providers and cache directory. Each public call reads the session key from shared
 * preferences and builds a request with createBaseJSON. It sends the request through
 * sendRequestToServerWithRetry and turns the reply into a WebServiceResponseStatus with
 * checkForError; only on success does it write rows or files. login must succeed first, because it
 * stores the session key that later calls send, and login or processForgottenPassword picks which
 * of four server URLs is used. Shared preferences carry the server type, last member id, session
 * key and push registration id from one instance to the next.
 */
package com.torbezo.agentplus.data.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.torbezo.agentplus.R;
import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.library.AgentPlusActivity;
import com.torbezo.common.library.utils.JSONUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method that contacts the server blocks until the reply arrives or every attempt has
 * timed out, then writes to the content providers on the same thread.
 */
public class WebServiceDataProcessor {
	
	/**
	 * Sent as Company_ID at the top level of every request body built by createBaseJSON.
	 */
	private String mCompanyId;
	private Context mContext;
	
	/**
	 * Server choice for every request. It is read from preferences at construction, replaced by
	 * login and processForgottenPassword, and turned into a URL by getServerUrl.
	 */
	private ServerType mServerType;
	
	/**
	 * Both timeouts come from integer resources and are passed straight to the connection, which
	 * reads them as milliseconds.
	 */
	private int mConnectTimeout;
	private int mReadTimeout;
    
	/**
	 * The constant names are saved in preferences under "servertype" with name() and read back
	 * with valueOf. Renaming a constant makes valueOf throw IllegalArgumentException for values
	 * saved under the old name.
	 */
	private enum ServerType {
		stagingServer,
		productionServer,
		devServer,
		trainingServer
	}
	
	/**
	 * Throws IllegalArgumentException if the stored servertype string is not one of the enum
	 * constant names. The only value this class writes there is a name() result, from login.
	 */
	public WebServiceDataProcessor(Context c, String companyId) {
		mCompanyId = companyId;
		mContext = c;
		
		// Last used server type, production by default
		mServerType = ServerType.valueOf(mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE).getString("servertype", "productionServer"));
		
		mConnectTimeout = c.getResources().getInteger(R.integer.connecttimeout);
		mReadTimeout = c.getResources().getInteger(R.integer.readtimeout);
	}
	
	/**
	 * The company id is always set, and session_key is added only when sessionId is neither null
	 * nor empty. So login, which passes null, sends no key, and neither does any call made while
	 * the stored default "" is in place. A JSONException is rethrown as an unchecked
	 * RuntimeException, so callers need not declare it.
	 */
	private JSONObject createBaseJSON(String sessionId) {
		try {
    		JSONObject json = new JSONObject();
    		json.put("Company_ID", mCompanyId);
    		if (sessionId != null && !sessionId.equals(""))
    			json.put("session_key", sessionId);
    		return json;
    	} catch (JSONException e) {
    		throw new RuntimeException("Base JSON was invalid");
    	}
	}
	
	/**
	 * Success is taken from the server's reply; on success the session key is stored for later
	 * calls. memberId must not be null, since it is lower-cased before anything else runs.
	 */
	public WebServiceResponseStatus login(String memberId, String password) { 
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// Case-insensitive match against the id stored by the last successful login, prefix letter
		// included. "s1234" after "S1234" counts as the same member, but "S1234" after "1234"
		// counts as new and triggers a purge.
		boolean newUser = !prefs.getString("lastmemberid", "").toLowerCase().equals(memberId.toLowerCase());
		String originalMemberId = memberId;
		
		// Check for different server types prefixing a letter to the member id
		String memberIdUpper = memberId.toUpperCase();
		
		// A leading S, D or T in either case selects staging, dev or training, and the letter is
		// stripped before sending. Anything else, including an empty id, selects production and is
		// sent unchanged; for example "d5678" sends "5678" to the dev server.
		if (memberIdUpper.indexOf("S") == 0) {
			mServerType = ServerType.stagingServer;
			memberId = memberId.substring(1);
		}
		else if (memberIdUpper.indexOf("D") == 0) {
			mServerType = ServerType.devServer;
			memberId = memberId.substring(1);
		}
		else if (memberIdUpper.indexOf("T") == 0) {
			mServerType = ServerType.trainingServer;
			memberId = memberId.substring(1);
		}
		else {
			mServerType = ServerType.productionServer;
		}
		
		// The choice is committed before the request goes out, so it carries over to later
		// instances even when the login itself fails.
		prefsEditor.putString("servertype", mServerType.name());
		prefsEditor.commit();
		
		JSONObject requestJSON = createBaseJSON(null);
		JSONObject loginJSON = new JSONObject();
		
		try {
			loginJSON.put("Member_ID", memberId);
			loginJSON.put("Password", password);
			
			requestJSON.put("Data", loginJSON);
			
			// When every attempt fails the reply is null, and checkForError turns that into a
			// failed status with a connection message.
			responseJSON = sendRequestToServerWithRetry(requestJSON, "login");
			responseStatus = checkForError(responseJSON);
			
			if (responseStatus.wasSuccessful()) {
				// Wipe stored data when a different member logs in
				if (newUser) {
					// Runs only after a successful login by a different member, so a failed
					// attempt under another id leaves the previous member's data in place.
					// lastmemberid keeps the id as typed, prefix letter included.
					purgeUserData();
					prefsEditor.putString("lastmemberid", originalMemberId);
				}
				
				// Throws JSONException if Data or Session_Key is missing. The catch then returns
				// the status already built by checkForError, and no session key is stored.
				String sessionKey = responseJSON.getJSONObject("Data").getString("Session_Key");
				
				// Every other request in this class reads this value back as "sessionid" and sends
				// it through createBaseJSON.
				prefsEditor.putString("sessionid", sessionKey);
				prefsEditor.commit();
				
				responseStatus.setSuccessful(true);
			}
		}
		catch (JSONException je) {
			// When the exception comes after checkForError, the status it produced is returned as
			// is; only a failure before that point gets this generic message.
			if (responseStatus == null) {
    			responseStatus = new WebServiceResponseStatus();
    			responseStatus.setSuccessful(false);
    			responseStatus.setErrorMsg("An unknown error occurred");
    		}
    		
    		je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Deletes every row of the properties, notification settings, image and gallery tables, and
	 * the top-level entries of the internal cache. It does the same for the external cache when
	 * one is available, then removes the stored push registration id. With registrationid gone,
	 * the next registerAndroidDevice call goes to the server even for an unchanged id.
	 */
	public void purgeUserData() {
		mContext.getContentResolver().delete(AgentPlusDataContract.PROPERTIES_URI, null, null);
		mContext.getContentResolver().delete(AgentPlusDataContract.NOTIFYSETTINGS_URI, null, null);
		mContext.getContentResolver().delete(AgentPlusDataContract.IMAGE_URI, null, null);
		mContext.getContentResolver().delete(AgentPlusDataContract.GALLERY_URI, null, null);
		
		// Delete any cached files
		File cache = mContext.getCacheDir();
		// Only direct children are visited. File.delete does not remove a directory that still
		// holds files, so such a directory and its contents stay.
		File[] cacheFileArray = cache.listFiles();
		
		for (int i = 0; i < cacheFileArray.length; i++) {
			File file = cacheFileArray[i];
			
			if (file.exists()) {
				file.delete();
			}
		}
		
		// A null external cache directory means there is none to clear, and that part is skipped.
		File externalCache = AgentPlusActivity.getExternalCacheDirectory(mContext);
		
		if (externalCache != null) {
			File[] externalCacheArray = externalCache.listFiles();
			
			for (int i = 0; i < externalCacheArray.length; i++) {
				File file = externalCacheArray[i];
				
				if (file.exists()) {
					file.delete();
				}
			}
		}
		
		// Forget the stored push registration id
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.remove("registrationid");
		
		prefsEditor.commit();
	}
	
	/**
	 * Sends the logout request with the stored session key, then drops the key locally whatever
	 * the server answered, even when no reply came at all. The key is kept only if checkForError
	 * throws, because the removal follows it inside the same try.
	 */
	public WebServiceResponseStatus logout() {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			responseJSON = sendRequestToServerWithRetry(requestJSON, "logout");
			responseStatus = checkForError(responseJSON);
			
			SharedPreferences.Editor prefsEditor = prefs.edit();
	        prefsEditor.remove("sessionid");
	        prefsEditor.commit();
		}
		catch (JSONException je) {
			if (responseStatus == null) {
    			responseStatus = new WebServiceResponseStatus();
    			responseStatus.setSuccessful(false);
    			responseStatus.setErrorMsg("An unknown error occurred");
    		}
    		
    		je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Sends the property id to the RequestPropertyManagementAppraisal endpoint and reports the
	 * server's status. Nothing is stored locally.
	 */
	public WebServiceResponseStatus requestPropertySwitch(String propertyId) { 
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		JSONObject switchJSON = new JSONObject();
		
		try {
			switchJSON.put("property_id", propertyId);
			
			requestJSON.put("Data", switchJSON);
			
			responseJSON = sendRequestToServerWithRetry(requestJSON, "RequestPropertyManagementAppraisal");
			
			responseStatus = checkForError(responseJSON);
		} 
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Skips the network and reports success when the stored registration id equals the new one.
	 * Otherwise it sends the new id, the previous one (empty the first time or after
	 * purgeUserData) and device details. The new id is stored only when the server reports
	 * success, so a failed call sends again on the next invocation.
	 */
	public WebServiceResponseStatus registerAndroidDevice(String registrationId) { 
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		// Logs only whether a session key is present, not the key itself.
		Log.e("RUN", "SessionID present: " + !sessionId.equals(""));
		
		String currentRegistrationId = prefs.getString("registrationid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		JSONObject registrationJSON = new JSONObject();
		
		if (currentRegistrationId.equals(registrationId)) {
			Log.e("RUN", "Already registered under that id");
			responseStatus = new WebServiceResponseStatus();
			responseStatus.setSuccessful(true);
		}
		else {
			try {
				registrationJSON.put("NewRegistrationId", registrationId);
				registrationJSON.put("OldRegistrationId", currentRegistrationId);
				registrationJSON.put("AndroidVersion", Build.VERSION.RELEASE);
				// DeviceName is always the literal "NA"; the build's device identifier goes in
				// DeviceModel.
				registrationJSON.put("DeviceName", "NA");
				registrationJSON.put("DeviceModel", Build.DEVICE);
				
				requestJSON.put("Data", registrationJSON);
				
				responseJSON = sendRequestToServerWithRetry(requestJSON, "RegisterAndroidRegistrationID");
				
				responseStatus = checkForError(responseJSON);
				
				if (responseStatus.wasSuccessful()) {
					SharedPreferences.Editor prefsEditor = prefs.edit();
			        prefsEditor.putString("registrationid", registrationId);
			        prefsEditor.commit();
				}
			} 
			catch (JSONException je) {
				if (responseStatus == null) {
					responseStatus = new WebServiceResponseStatus();
					responseStatus.setSuccessful(false);
		    		responseStatus.setErrorMsg("An unknown error occurred");
				}
				
				je.printStackTrace();
			}
		}
		
		return responseStatus;
	}
	
	/**
	 * Fetches every property of the session. It inserts one property row per entry and one
	 * notification setting row per entry of each property's Notifications array.
	 */
	public WebServiceResponseStatus getPortfolio() {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
			String sessionId = prefs.getString("sessionid", "");
			
			JSONObject requestJSON = createBaseJSON(sessionId);
			
			responseJSON = sendRequestToServerWithRetry(requestJSON, "portfolio");
			
			responseStatus = checkForError(responseJSON);
			if (responseStatus.wasSuccessful()) {
	    		// Data and its Properties array are required once the status is successful; if
	    		// either is missing, getJSONObject or getJSONArray throws and nothing is inserted.
	    		JSONArray propertiesArray = responseJSON.getJSONObject("Data").getJSONArray("Properties");
	    		
	    		ArrayList<ContentValues> propertiesList = new ArrayList<ContentValues>();
	    		ArrayList<ContentValues> notificationsList = new ArrayList<ContentValues>();
	    		
	    		// Rows are only collected inside this loop, and nothing is inserted until the
	    		// whole array has been parsed. A JSONException on any property leaves both tables
	    		// untouched.
	    		for (int i = 0; i < propertiesArray.length(); i++) {
	    			JSONObject property = (JSONObject) propertiesArray.get(i);
	    			
	    			buildPropertyContentValues(propertiesList, notificationsList, property);
	    		}
	    		
	    		// How bulkInsert treats an incoming row whose _id already exists is decided by the
	    		// content provider behind the URI.
	    		mContext.getContentResolver().bulkInsert(AgentPlusDataContract.PROPERTIES_URI, propertiesList.toArray(new ContentValues[propertiesList.size()]));
	    		mContext.getContentResolver().bulkInsert(AgentPlusDataContract.NOTIFYSETTINGS_URI, notificationsList.toArray(new ContentValues[notificationsList.size()]));
	    	}
		} 
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Appends one property row and its notification rows to the two lists. Property_ID and the
	 * Notifications array are required: getString and getJSONArray throw JSONException when they
	 * are missing, which aborts the caller's whole batch. The other fields go through the
	 * JSONUtils helpers, each copying one JSON field into the named column as the type in its
	 * name.
	 */
	private void buildPropertyContentValues(ArrayList<ContentValues> propertiesList, ArrayList<ContentValues> notificationsList, JSONObject property) throws JSONException {
		String propertyId = property.getString("Property_ID");
		
		ContentValues propertyVal = new ContentValues();
		
		propertyVal.put("_id", propertyId);
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Status", "status");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Property_Address_Line_1", "address_one");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Property_Address_Line_2", "address_two");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Property_Suburb_Address", "suburb");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Property_City_Address", "state");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Property_Post_Code", "postcode");
		
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Image_ID", "imageid");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Image_Last_Modified", "image_lastmodifiedepoch");
		
		JSONUtils.intToContentValuesIfExist(propertyVal, property, "Rent", "rent");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "Per", "rent_frequency");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "ShortenedPer", "rent_frequency_short");
		JSONUtils.intToContentValuesIfExist(propertyVal, property, "RentPerAnnum", "rent_annum");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "LastRentReview", "rent_lastreviewepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "LastRentIncrease", "rent_lastincreaseepoch");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "LastRentIncreaseDollar", "rent_lastincrease_dollar");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "LastRentIncreasePC", "rent_lastincrease_percent");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "NextRentReview", "rent_nextreviewepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "NextRentIncrease", "rent_nextincreaseepoch");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "NextRentIncreaseDollar", "rent_nextincrease_dollar");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "NextRentIncreasePC", "rent_nextincrease_percent");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Paid_To", "rent_paidtoepoch");
		
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "Expense30", "expense_monthly");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "Expense365", "expense_yearly");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "Income30", "income_monthly");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "Income365", "income_yearly");
		JSONUtils.doubleToContentValuesIfExist(propertyVal, property, "On_Account", "accountbalance");
		
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "RE_First_Name", "manager_fname");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "RE_Surname", "manager_lname");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "RE_BH_Phone", "manager_phone");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "RE_Mobile_Phone", "manager_mobile");
		JSONUtils.stringToContentValuesIfExist(propertyVal, property, "RE_Email_Address", "manger_email");
		
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Lease_From", "lease_fromepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Lease_To", "lease_toepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Vacating_Date", "vacating_epoch");
		
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Last_Inspection", "inspection_lastepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Last_Sales_Appraisal", "salesappraisal_lastepoch");
		JSONUtils.longToContentValuesIfExist(propertyVal, property, "Last_Switch_Request", "switchrequest_lastepoch");
		
		propertiesList.add(propertyVal);
    								
		JSONArray notificationsArray = property.getJSONArray("Notifications");
		
		for (int v = 0; v < notificationsArray.length(); v++) {
			ContentValues notifyVal = new ContentValues();
				
			// Put before the other columns because the _id below is built from it.
			notifyVal.put("fk_propertyid", propertyId);
			
			JSONObject notification = notificationsArray.getJSONObject(v);
			
			JSONUtils.intToContentValuesIfExist(notifyVal, notification, "NotificationTypeID", "notify_id");
			JSONUtils.stringToContentValuesIfExist(notifyVal, notification, "Description", "desc");
			JSONUtils.booleanToContentValuesIfExist(notifyVal, notification, "Enabled", "enabled");
			
			// The _id is the property id followed directly by the notification type id, with no
			// separator: property "42" and type 7 give "427". setNotification rebuilds the same
			// string in its where clause, so both must change together. If no notify_id value was
			// put, get returns null and the concatenation yields "42null".
			notifyVal.put("_id", notifyVal.get("fk_propertyid") + "" + notifyVal.get("notify_id"));
			
			notificationsList.add(notifyVal);
		}
	}
	
	/**
	 * Fetches one property by id and inserts it, with its notifications, through the same builder
	 * that getPortfolio uses.
	 */
	public WebServiceResponseStatus getProperty(String propertyId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
			String sessionId = prefs.getString("sessionid", "");
			
			JSONObject requestJSON = createBaseJSON(sessionId);
			
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
			// The payload key here is lower-case "data", while requests such as getGalleryImages
			// use "Data". Each key is sent exactly as written.
			requestJSON.put("data", dataJSON);
			
			responseJSON = sendRequestToServerWithRetry(requestJSON, "property");
			
			responseStatus = checkForError(responseJSON);
			
			if (responseStatus.wasSuccessful()) {
	    		ArrayList<ContentValues> propertiesList = new ArrayList<ContentValues>();
	    		ArrayList<ContentValues> notificationsList = new ArrayList<ContentValues>();
	    		
	    		// This reply carries a single object under Property rather than an array. It is
	    		// wrapped in one-element lists so the shared builder can be reused.
	    		JSONObject propertyJSON = responseJSON.getJSONObject("Data").getJSONObject("Property");
	    		buildPropertyContentValues(propertiesList, notificationsList, propertyJSON);
	    		
	    		mContext.getContentResolver().bulkInsert(AgentPlusDataContract.PROPERTIES_URI, propertiesList.toArray(new ContentValues[propertiesList.size()]));
	    		mContext.getContentResolver().bulkInsert(AgentPlusDataContract.NOTIFYSETTINGS_URI, notificationsList.toArray(new ContentValues[notificationsList.size()]));
			}
		} 
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
	    	
		return responseStatus;
	}
	
	/**
	 * Fetches the marketing images of a property and inserts one gallery row per image, keyed by
	 * Document_ID and linked to the property id.
	 */
	public WebServiceResponseStatus getGalleryImages(String propertyId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
			requestJSON.put("Data", dataJSON);
			
			responseJSON = sendRequestToServerWithRetry(requestJSON, "MarketingImages");
			
			responseStatus = checkForError(responseJSON);
			
			if (responseStatus.wasSuccessful()) {
				JSONArray imagesArray = responseJSON.getJSONObject("Data").getJSONArray("MarketingImages");
				
				ArrayList<ContentValues> galleryImagesList = new ArrayList<ContentValues>();
				
				for (int i = 0; i < imagesArray.length(); i++) {
	    			JSONObject imageJSON = imagesArray.getJSONObject(i);
	    			
	    			ContentValues galleryVal = new ContentValues();
	    			
	    			JSONUtils.longToContentValuesIfExist(galleryVal, imageJSON, "Document_ID", "_id");
	    			galleryVal.put("fk_propertyid", propertyId);
	    			
	    			JSONUtils.longToContentValuesIfExist(galleryVal, imageJSON, "Image_Last_Modified", "lastmodified");
	    			
	    			// JSONObject.isNull is true for a missing key as well as for an explicit JSON
	    			// null, so both cases take this branch.
	    			if (imageJSON.isNull("dpsPriority")) {
	    				// No priority given, use an order index of 1
	    				galleryVal.put("orderindex", 1);
	    			}
	    			else {
	    				JSONUtils.intToContentValuesIfExist(galleryVal, imageJSON, "dpsPriority", "orderindex");
	    			}
	    			
	    			galleryImagesList.add(galleryVal);
				}
				
				// The insert follows the loop, so a JSONException on any image stores none of
				// them.
				mContext.getContentResolver().bulkInsert(AgentPlusDataContract.GALLERY_URI, galleryImagesList.toArray(new ContentValues[galleryImagesList.size()]));
			} 
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Downloads a document as base64, writes it into the cache directory and records its path in
	 * the matching document row. On success the absolute path is also handed back through
	 * setExtraData.
	 */
	public WebServiceResponseStatus getDocument(String documentId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("document_id", documentId);
			
	        requestJSON.put("data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "file");
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	JSONObject data = responseJSON.getJSONObject("Data");
	        	
	        	// Base_64 and MimeType are both required; a missing key throws before any file is
	        	// written.
	        	String base64Encoding = data.getString("Base_64");
	        	String mimeType = data.getString("MimeType");
	        	
	        	// The extension is everything after the first slash, so "application/pdf" gives
	        	// "pdf". With no slash, indexOf returns -1 and the whole mime type becomes the
	        	// extension.
	        	String extension = mimeType.substring(mimeType.indexOf("/") + 1);
	        	
	        	// Document "123" with "application/pdf" becomes "123.pdf". A later download of the
	        	// same document overwrites that file.
	        	String filename = documentId + "." + extension;
	        	
	        	// Encoded data is stored as base 64 - we need to convert it into a file
	    		File docFile = decodeBase64ToCache(base64Encoding, filename);
	    		
	    		// Set before the provider update, so the caller gets the path even if the update
	    		// matches no row.
	    		responseStatus.setExtraData(docFile.getAbsolutePath());
	    		
	    		ContentValues docValues = new ContentValues();
	    		docValues.put("file_location", docFile.getAbsolutePath());
	    		
	    		// Updates only an existing row with this _id, such as one stored by
	    		// getDocumentsForProperty; when no such row exists, nothing changes.
	    		mContext.getContentResolver().update(AgentPlusDataContract.DOCUMENT_URI, docValues, "_id=?", new String[] { documentId });
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		catch (IOException ie) {
			// The document could not be stored, so there is no file to hand on
			responseStatus.setSuccessful(false);
			// The only IOException source in this try is decodeBase64ToCache, which runs after
			// checkForError, so responseStatus is not null here. The extra data is still unset,
			// because it is assigned only after the decode.
			ie.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Downloads an image at the requested size, caches it and inserts one image row. The path is
	 * returned through setExtraData.
	 */
	public WebServiceResponseStatus getImage(String imageId, int width, int height) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("document_id", imageId);
			dataJSON.put("width", width);
			dataJSON.put("height", height);
			
	        requestJSON.put("data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "image");
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	JSONObject data = responseJSON.getJSONObject("Data");
	        	
	        	String base64Encoding = data.getString("Base_64");
	        	String mimeType = data.getString("MimeType");
	        	
	        	String extension = mimeType.substring(mimeType.indexOf("/") + 1);
	        	
	        	// Width and height are appended with no separators: image "55" at 200 by 100 with
	        	// "image/jpeg" becomes "55200100.jpeg". The row _id below is the same string
	        	// without the extension.
	        	String filename = imageId + "" + width + "" + height + "." + extension;
	        	
	        	// Encoded data is stored as base 64 - we need to convert it into a file
	    		File imageFile = decodeBase64ToCache(base64Encoding, filename);
	    		
	    		ContentValues imageValues = new ContentValues();
				
	    		imageValues.put("_id", imageId + "" + width + "" + height);
	    		imageValues.put("imageid", imageId);
	    		imageValues.put("width", width);
	    		imageValues.put("height", height);
	    		imageValues.put("file_location", imageFile.getAbsolutePath());
	    		
	    		// Seconds since the epoch
	    		imageValues.put("added_epoch", new Date().getTime() / 1000);
	    		
	    		mContext.getContentResolver().insert(AgentPlusDataContract.IMAGE_URI, imageValues);
				
	    		responseStatus.setExtraData(imageFile.getAbsolutePath());
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		catch (FileNotFoundException fe) {
			// The image could not be stored, so there is no file to hand on
			responseStatus.setSuccessful(false);
			// This branch and the IOException one below both mark the status failed.
			// FileNotFoundException must be listed first because it is a subclass of IOException.
			fe.printStackTrace();
		}
		catch (IOException ie) {
			responseStatus.setSuccessful(false);
			ie.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Decodes the base64 text and writes the bytes to a file of the given name directly inside the
	 * app cache directory, returning that file. Base64.decode throws IllegalArgumentException for
	 * malformed input.
	 */
	private File decodeBase64ToCache(String base64Encoding, String filename) throws IOException {
		byte[] decodedData = Base64.decode(base64Encoding, Base64.DEFAULT);
		
		File cacheDir = mContext.getCacheDir();
		File dataFile = new File(cacheDir, filename);
		
		// The canonical path's parent is compared with the canonical cache directory. Names that
		// would land anywhere else, such as "../x" or "sub/x", are rejected with an IOException
		// before anything is written.
		File parent = dataFile.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
			throw new IOException("Invalid cache file name: " + filename);
		}
		
		// An existing file of the same name is removed first, so a repeated download replaces the
		// earlier copy.
		if (dataFile.exists()) {
			dataFile.delete();
		}
		
		FileOutputStream fos = new FileOutputStream(dataFile);
		try {
			fos.write(decodedData);
			fos.flush();
		} finally {
			// Closing in finally releases the stream even when write or flush throws; the
			// exception still propagates to the caller.
			fos.close();
		}
		
		return dataFile;
	}
	
	/**
	 * Switches one notification type on or off for a property on the server and mirrors the value
	 * into the local row. The server receives the flag as the string "true" or "false", while the
	 * local column stores 1 or 0.
	 */
	public WebServiceResponseStatus setNotification(String propertyId, int notificationId, boolean isEnabled) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			dataJSON.put("NotificationTypeID", notificationId);
			dataJSON.put("enabled", isEnabled ? "true" : "false");
			
	        requestJSON.put("data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "SetPropertyNotification");
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	ContentValues notifyValues = new ContentValues();
	        	
	        	notifyValues.put("enabled", isEnabled ? 1 : 0);
	        	
	        	// Matches the _id built in buildPropertyContentValues: property "42" and
	        	// notification 7 give "427".
	        	mContext.getContentResolver().update(AgentPlusDataContract.NOTIFYSETTINGS_URI, notifyValues, "_id=?", new String[] { propertyId + "" + notificationId });
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		// The notification id is attached on every path, success or failure, so a caller handling
		// several toggles can tell which one this result belongs to.
		responseStatus.setExtraData(Integer.toString(notificationId));
		
		return responseStatus;
	}
	
	/**
	 * Asks the server to reset the property's notifications to the master settings. On success it
	 * rewrites the enabled column of each local notification row for that property from the
	 * cursor.
	 */
	public WebServiceResponseStatus setNotificationsAsDefault(String propertyId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
	        requestJSON.put("Data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "SetPropertyNotificationsToMatchMaster");
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	Cursor nc = mContext.getContentResolver().query(AgentPlusDataContract.NOTIFYSETTINGS_URI, null, "fk_propertyid = ?", new String[] { propertyId }, null);
	        
	        	// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
	        	// body never runs. The cursor is closed after the loop.
	        	for (nc.moveToFirst(); !nc.isAfterLast(); nc.moveToNext()) {
	        		// Columns are read by position, so this depends on the column order of the
	        		// notification settings table. Column 4 is copied into enabled and column 1 is
	        		// used as the notify_id to match within this property.
	        		int defaultEnabled = nc.getInt(4); 
	        		String notificationType = nc.getString(1);
	        		
		        	ContentValues contentValues = new ContentValues();
		        	contentValues.put("enabled", defaultEnabled);
		        	
		        	mContext.getContentResolver().update(AgentPlusDataContract.NOTIFYSETTINGS_URI, contentValues, "notify_id=? AND fk_propertyid=?", new String[] { notificationType, propertyId });
	        	}
	        	nc.close();
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Asks the server for a sales appraisal. On success it stores the current time in whole
	 * seconds as the property's salesappraisal_lastepoch, the same column the portfolio fills from
	 * Last_Sales_Appraisal.
	 */
	public WebServiceResponseStatus requestSalesAppraisal(String propertyId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
	        requestJSON.put("Data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "requestsalesappraisal");
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	ContentValues appraisalValue = new ContentValues();
	        	appraisalValue.put("salesappraisal_lastepoch", new Date().getTime() / 1000);
	        	
	        	mContext.getContentResolver().update(AgentPlusDataContract.PROPERTIES_URI, appraisalValue, "_id=?", new String[] { propertyId });
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Ordinary documents, fetched from the DocumentsForProperty endpoint.
	 */
	public WebServiceResponseStatus getDocumentsForProperty(String propertyId) {
		return getDocumentsForProperty(propertyId, false);
	}
	
	/**
	 * Inspection documents, fetched from the InspectionsForProperty endpoint and written to the
	 * same two tables.
	 */
	public WebServiceResponseStatus getInspectionDocumentsForProperty(String propertyId) {
		return getDocumentsForProperty(propertyId, true);
	}
	
	/**
	 * Each tab in the reply becomes one document type row keyed by its Name. Each row of the tab's
	 * table becomes one document row linked to that tab name and to the property. The Titles,
	 * Justifications and Widths arrays are stored as their JSON text rather than split into
	 * columns.
	 */
	private WebServiceResponseStatus getDocumentsForProperty(String propertyId, boolean inspectionDocuments) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
	        requestJSON.put("Data", dataJSON);
	        
			if (inspectionDocuments) {
				responseJSON = sendRequestToServerWithRetry(requestJSON, "InspectionsForProperty");
			}
			else {
				responseJSON = sendRequestToServerWithRetry(requestJSON, "DocumentsForProperty");
			}
	        
			responseStatus = checkForError(responseJSON);
	        
			if (responseStatus.wasSuccessful()) {
				JSONObject data = responseJSON.getJSONObject("Data");
				JSONArray docTypeArray = data.getJSONArray("Tabs");
				
				ArrayList<ContentValues> docTypeList = new ArrayList<ContentValues>();
				ArrayList<ContentValues> docList = new ArrayList<ContentValues>();
				
				for (int i = 0; i < docTypeArray.length(); i++) {
					ContentValues typeV = new ContentValues();
					
					JSONObject dt = docTypeArray.getJSONObject(i);
					
					String tabName = dt.getString("Name");
					
					// The tab name serves as both key and title, so two tabs with the same name
					// yield two rows with one _id. What bulkInsert does with them is up to the
					// provider.
					typeV.put("_id", tabName);
					typeV.put("title", tabName);
					// order_index keeps the server's order, with the first tab 0 and the second 1;
					// each document gets its position within its own tab the same way.
					typeV.put("order_index", i);
					
					typeV.put("notify_jumptag", dt.getString("JumpTag"));
					
					JSONObject table = dt.getJSONObject("Table");
					
					typeV.put("columntitles_json", table.getJSONArray("Titles").toString());
					typeV.put("justify_json", table.getJSONArray("Justifications").toString());
					typeV.put("columnwidth_json", table.getJSONArray("Widths").toString());
					
					docTypeList.add(typeV);
					
					JSONArray docArray = table.getJSONArray("Rows");
					
					for (int v = 0; v < docArray.length(); v++) {
						ContentValues docV = new ContentValues();
						
						JSONObject doc = docArray.getJSONObject(v);
							
						// Every field of a document row is read with a throwing getter. One
						// missing key aborts the whole reply, and since both inserts follow the
						// loops, nothing is stored.
						docV.put("_id", doc.getString("Document_ID"));
						docV.put("fk_doctypeid", tabName);
						docV.put("fk_propertyid", propertyId);
						
						docV.put("order_index", v);
						docV.put("columntext_json", doc.getJSONArray("Text").toString());
						
						docV.put("lastmodified", doc.getString("LastModified"));
						docList.add(docV);
					}
				}
				
				ContentValues[] typeA = new ContentValues[docTypeList.size()];
				typeA = docTypeList.toArray(typeA);
				mContext.getContentResolver().bulkInsert(AgentPlusDataContract.DOCTYPE_URI, typeA);
				
				ContentValues[] documentsA = new ContentValues[docList.size()];
				documentsA = docList.toArray(documentsA);
				mContext.getContentResolver().bulkInsert(AgentPlusDataContract.DOCUMENT_URI, documentsA);
			}
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Sends the member id to forgotPass after the same prefix handling as login. The server choice
	 * changes this instance only and is not written to preferences.
	 */
	public WebServiceResponseStatus processForgottenPassword(String memberId) { 
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		String memberIdUpper = memberId.toUpperCase();
		
		if (memberIdUpper.indexOf("S") == 0) {
			mServerType = ServerType.stagingServer;
			memberId = memberId.substring(1);
		}
		else if (memberIdUpper.indexOf("D") == 0) {
			mServerType = ServerType.devServer;
			memberId = memberId.substring(1);
		}
		else if (memberIdUpper.indexOf("T") == 0) {
			mServerType = ServerType.trainingServer;
			memberId = memberId.substring(1);
		}
		else {
			mServerType = ServerType.productionServer;
		}
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		// Any stored session key is sent as well. With none stored, the request carries only the
		// company id and the data object.
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("member_id", memberId);
			
	        requestJSON.put("data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "forgotPass");
	        
	        responseStatus = checkForError(responseJSON);
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * Fetches the property's team members and inserts one contact row for each.
	 */
	public WebServiceResponseStatus getPropertyContacts(String propertyId) {
		JSONObject responseJSON = null;
		WebServiceResponseStatus responseStatus = null;
		
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
		String sessionId = prefs.getString("sessionid", "");
		
		JSONObject requestJSON = createBaseJSON(sessionId);
		
		try {
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("property_id", propertyId);
			
	        requestJSON.put("Data", dataJSON);
	        
	        responseJSON = sendRequestToServerWithRetry(requestJSON, "propertyteam");
	        
	        
	        responseStatus = checkForError(responseJSON);
	        
	        if (responseStatus.wasSuccessful()) {
	        	JSONArray contactArray = responseJSON.getJSONObject("Data").getJSONArray("TeamMembers");
	        	List<ContentValues> contactsList = new ArrayList<ContentValues>();
	        	
	        	for (int i = 0; i < contactArray.length(); i++) {
	        		JSONObject contact = contactArray.getJSONObject(i);
	        		
	        		ContentValues contactVal = new ContentValues();
	        		
	        		// Each getString in this block throws JSONException if its key is missing. A
	        		// single contact without, for example, Latitude stops every contact from being
	        		// inserted; only the five address fields go through the JSONUtils helpers.
	        		contactVal.put("_id", contact.getString("Contact_ID"));
	        		contactVal.put("fk_propertyid", propertyId);
	        		contactVal.put("firstname", contact.getString("First_Name"));
	        		contactVal.put("lastname", contact.getString("Surname"));
	        		contactVal.put("email", contact.getString("E_Mail_Address"));
	        		contactVal.put("default_phone", contact.getString("Default_Phone"));
	        		contactVal.put("business_phone", contact.getString("BH_Phone"));
	        		contactVal.put("mobile", contact.getString("Mobile_Phone"));
	        		contactVal.put("position", contact.getString("Title"));
	        		contactVal.put("image_id", contact.getString("Photo_Document_ID"));
	        		contactVal.put("image_modifiedepoch", contact.getString("Image_Last_Modified"));
	        		contactVal.put("office_id", contact.getString("Office_ID"));
	        		
	        		JSONUtils.stringToContentValuesIfExist(contactVal, contact, "Address_Line_1", "address_one");
	        		JSONUtils.stringToContentValuesIfExist(contactVal, contact, "Address_Line_2", "address_two");
	        		JSONUtils.stringToContentValuesIfExist(contactVal, contact, "Suburb_Address", "suburb");
	        		JSONUtils.stringToContentValuesIfExist(contactVal, contact, "City_Address", "state");
	        		JSONUtils.stringToContentValuesIfExist(contactVal, contact, "Post_Code", "postcode");
	        		
	        		contactVal.put("lat", contact.getString("Latitude"));
	        		contactVal.put("lon", contact.getString("Longitude"));
	        		
	        		contactsList.add(contactVal);
	        	}
	        	
	        	ContentValues[] contactsA = new ContentValues[contactsList.size()];
	        	contactsA = contactsList.toArray(contactsA);
	        	
	        	mContext.getContentResolver().bulkInsert(AgentPlusDataContract.CONTACTS_URI, contactsA);
	        }
		}
		catch (JSONException je) {
			if (responseStatus == null) {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setSuccessful(false);
	    		responseStatus.setErrorMsg("An unknown error occurred");
			}
			
			je.printStackTrace();
		}
		
		return responseStatus;
	}
	
	/**
	 * A null reply means no attempt produced a parsable answer and is reported as a connection
	 * problem. A reply with Msg is read as an envelope: Msg and SystemMsg are copied unless their
	 * text is "null" in any case, and success means Status equals 0. A reply without Msg counts as
	 * success. Once Msg is present, SystemMsg and Status must be too, or getString and getInt
	 * throw to the caller.
	 */
	private WebServiceResponseStatus checkForError(JSONObject json) throws JSONException {
		WebServiceResponseStatus responseStatus = new WebServiceResponseStatus();
		
		if (json == null) {
			responseStatus.setErrorMsg("There was a problem connecting to the server");
			responseStatus.setSuccessful(false);
		}
		else {
			if (json.has("Msg")) {
				String html = json.getString("Msg");
				
				// Msg "NULL" lower-cases to "null" and is left out, so the status carries no error
				// text.
				if (!html.toLowerCase().equals("null")) {
					responseStatus.setErrorMsg(html);
				}
				
				html = json.getString("SystemMsg");
				
				if (!html.toLowerCase().equals("null")) {
					responseStatus.setSystemMsg(html);
				}
				
				// Any Status other than 0, say 2, marks failure even when both messages were
				// "null".
				responseStatus.setSuccessful(json.getInt("Status") == 0 ? true : false);
			}
			else {
				responseStatus.setSuccessful(true);
			}
		}
		
		return responseStatus;
	}
	
	/**
	 * Calls sendRequestToServer up to connectionretry times and stops at the first non-null reply.
	 * With a count of 3 and two failures, the third reply is returned. A count of zero or less
	 * sends nothing and returns null, and attempts follow one another with no delay.
	 */
	private JSONObject sendRequestToServerWithRetry(JSONObject requestJSON, String request) {
		JSONObject response = null;

		int retryAttempts = mContext.getResources().getInteger(R.integer.connectionretry);
		
		for (int i = 0; i < retryAttempts; i++) {
			response = sendRequestToServer(requestJSON, request);
			
			if (response != null) 
				break;
		}
		
		return response;
	}
	
	/**
	 * Posts the JSON body to the URL for the request name and parses the reply. A malformed URL,
	 * an I/O failure or an unparsable body is printed and yields null, which the retry loop counts
	 * as a failed attempt.
	 */
	private JSONObject sendRequestToServer(JSONObject requestJSON, String request) {
		JSONObject jsonServerResponse = null;
		HttpsURLConnection serviceUrlConnection = null;

		Log.e("RUN", "begin connection to " + request);
		
		// The server URL resource is used as a format pattern with the request name as its one
		// argument. A pattern ending in "/%s" with "login" gives a URL ending in "/login".
		String urlString = String.format(getServerUrl(), request);
		
		try {
    		URL url = new URL(urlString);
    		// The cast needs an https URL. Any other scheme yields a different connection class,
    		// and the resulting ClassCastException is not among the exceptions caught below.
    		serviceUrlConnection = (HttpsURLConnection) url.openConnection();
    		
    		serviceUrlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
	    	serviceUrlConnection.setRequestMethod("POST");
	    	
	    	// Chunked streaming sends the body in chunks of up to 1024 bytes, so its length need
	    	// not be known before writing starts.
	    	serviceUrlConnection.setChunkedStreamingMode(1024);
    		
    		serviceUrlConnection.setDoOutput(true);
    		serviceUrlConnection.setDoInput(true);
    		
    		serviceUrlConnection.setConnectTimeout(mConnectTimeout);
    		serviceUrlConnection.setReadTimeout(mReadTimeout);
    		
    		DataOutputStream output = new DataOutputStream(serviceUrlConnection.getOutputStream());
    		
    		// UTF-8, as the Content-Type header says
    		output.write(requestJSON.toString().getBytes("UTF-8"));
    		output.flush();
    		output.close();
    		
    		// For HTTP error statuses getInputStream throws an IOException, so those replies also
    		// end as null.
    		InputStream input = serviceUrlConnection.getInputStream();
    		jsonServerResponse = new JSONObject(convertStreamToString(input));
    	}
    	catch (MalformedURLException me) {
    		me.printStackTrace();
    	}
    	catch (IOException ie) {
    		ie.printStackTrace();
    	}
    	catch (JSONException je) {
    		je.printStackTrace();
    	}
    	finally {
    		// Runs on every path, so the connection is released and the end of the attempt is
    		// logged even after an exception.
    		if (serviceUrlConnection != null) 
    			serviceUrlConnection.disconnect();
    		
    		Log.e("RUN", "end connection to " + request);
    	}
		
		return jsonServerResponse;
	}
	
	/**
	 * All four constants are covered, so the initial empty string is replaced whenever the switch
	 * completes.
	 */
	private String getServerUrl() {
		String serverUrl = "";
		
		switch (mServerType) {
			case stagingServer:
				serverUrl = mContext.getString(R.string.agentplus_staging_serviceurl);
				break;
			case productionServer:
				serverUrl = mContext.getString(R.string.agentplus_production_serviceurl);
				break;
			case devServer:
				serverUrl = mContext.getString(R.string.agentplus_dev_serviceurl);
				break;
			case trainingServer:
				serverUrl = mContext.getString(R.string.agentplus_training_serviceurl);
				break;
		}
		
		return serverUrl;
	}
	
	/**
	 * Reads the whole stream as one string, because the delimiter \A matches only at the start of
	 * input and the first token runs to the end. An empty stream has no token and gives "". new
	 * JSONObject then rejects "", so sendRequestToServer returns null for an empty body.
	 */
	private String convertStreamToString(InputStream is) {	
		String string = "";
		
		try {
			string = new Scanner(is).useDelimiter("\\A").next();
		}
		catch (NoSuchElementException e) {
			/*
			 * An exception will be thrown if there are no more tokens, then this method should return an empty string
			 */
		}
		
		return string;
	}
}
