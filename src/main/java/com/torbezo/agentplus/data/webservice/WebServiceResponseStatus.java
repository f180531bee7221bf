/*
 * Carries one request's outcome (a success flag, an error message, a system message and an extra
 * data string) from the data processor, through the service's broadcast, to whoever receives it.
 * To cross the broadcast, the object packs all four fields into a single JSON string in
 * writeToParcel, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.torbezo.agentplus.data.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class to provide a structured way to communicate status info from the WebServiceDataProcessor
 * Class to the WebService (IntentService) class, and ultimately to the UI.
 *
 * This class is parcelable, so it can be passed via a bundle directly.
 */
public class WebServiceResponseStatus implements Parcelable
{
  /**
   * These defaults make a new status read as failed with empty messages until the setters change
   * them.
   */
  private boolean mSuccessful = false;
  private String mErrorMsg = "";
  private String mSystemMsg = "";
  private String mExtraData = "";

  public WebServiceResponseStatus()
  {
  }

  public boolean wasSuccessful()
  {
    return mSuccessful;
  }

  public void setSuccessful(boolean successful)
  {
    mSuccessful = successful;
  }

  public String getErrorMsg()
  {
    return mErrorMsg;
  }

  public void setErrorMsg(String errorMsg)
  {
    mErrorMsg = errorMsg;
  }

  public String getSystemMsg()
  {
    return mSystemMsg;
  }

  public void setSystemMsg(String systemMsg)
  {
    mSystemMsg = systemMsg;
  }

  public String getExtraData()
  {
    return mExtraData;
  }

  public void setExtraData(String extraData)
  {
    mExtraData = extraData;
  }

  /*Parcelable Implementation*/
  public WebServiceResponseStatus(Parcel in)
  {
    JSONObject parcel;

    try
    {
      // The whole state arrives as the single string that writeToParcel wrote, so these keys must
      // match its keys exactly.
      parcel = new JSONObject(in.readString());
      mSuccessful = parcel.getBoolean("wassuccessful");
      mErrorMsg = parcel.getString("errormessage");
      mSystemMsg = parcel.getString("systemmessage");
      mExtraData = parcel.getString("extradata");
    }
    catch (JSONException e)
    {
      // On a parse error, fields not yet read keep their defaults.
      e.printStackTrace();
    }
  }

  /**
   * Android finds this field by name when it unparcels the "status" extra.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    @Override
    public WebServiceResponseStatus createFromParcel(Parcel in)
    {
      return new WebServiceResponseStatus(in);
    }

    @Override
    public WebServiceResponseStatus[] newArray(int size)
    {
      return new WebServiceResponseStatus[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Packing by key means the reader does not depend on the order of fields, only on their names.
    JSONObject parcel = new JSONObject();
    try
    {
      parcel.put("wassuccessful", mSuccessful);
      parcel.put("errormessage", mErrorMsg);
      parcel.put("systemmessage", mSystemMsg);
      parcel.put("extradata", mExtraData);
      dest.writeString(parcel.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
