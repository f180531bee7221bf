package com.torbezo.agentplus.data.webservice;

import android.app.IntentService;
import android.content.Intent;

import com.torbezo.agentplus.Manifest;
import com.torbezo.agentplus.R;

/**
 * This is an IntentService used to proxy the request to the WebserviceDataProcessor. The intended
 * use of this code is to encapsulate making calls to the server, and to make those calls in a way
 * where the calling code does not, itself, need to sit and wait for a response before doing other
 * work. Making webservice calls off the UI thread can be achieved through using an AsyncTask, but
 * this is also used to keep the web service independent from the presentation layer.
 * <p/>
 * The default constructor is required, and is passed a string, which is the name of the worker
 * thread. This is used for debugging purposes.
 */
public class WebService extends IntentService
{
  /**
   * Passed to IntentService as the worker thread's name. It is not an action and is not matched
   * against incoming intents.
   */
  private static final String WEBSERVICENAME = "com.torbezo.agentplus.webservice";
  /**
   * Created lazily by getProcessor(). The application context is not yet available when the
   * service object is constructed.
   */
  private WebServiceDataProcessor mProcessor = null;

  /* LOGIN and PORTFOLIO CALLS */
  public static final String LOGIN_ACTION = "com.torbezo.agentplus.webservice.loginrequest";
  public static final String GETPORTFOLIO_ACTION = "com.torbezo.agentplus.webservice.getportfoliorequest";
  public static final String GETIMAGE_ACTION = "com.torbezo.agentplus.webservice.getimagerequest";
  public static final String LOGOUT_ACTION = "com.torbezo.agentplus.webservice.logoutrequest";
  public static final String GETPROPERTY_ACTION = "com.torbezo.agentplus.webservice.getpropertyrequest";

  /* NOTIFICATION CALLS */
  public static final String SET_NOTIFYSETTING_ACTION = "com.torbezo.agentplus.webservice.setnotificationsettingrequest";
  public static final String SET_NOTIFYDEFAULT_ACTION = "com.torbezo.agentplus.webservice.setnotificationdefaultrequest";

  /* SALES APPRAISAL CALLS*/
  public static final String REQUEST_SALESAPPRAISAL_ACTION = "com.torbezo.agentplus.webservice.salesappraisalrequest";

  /* DOCUMENT CALLS*/
  public static final String GETDOCUMENTS_ACTION = "com.torbezo.agentplus.webservice.getdocumentsrequest";
  public static final String GETDOCUMENT_ACTION = "com.torbezo.agentplus.webservice.getdocumentrequest";
  public static final String GETINSPECTIONS_ACTION = "com.torbezo.agentplus.webservice.inspectiondocumentsrequest";

  /* GALLERY CALLS */
  public static final String GETGALLERY_ACTION = "com.torbezo.agentplus.webservice.getgalleryrequest";

  /* PROCESS PASSWORD CHANGE */
  public static final String PROCESSFORGOTTENPASSWORD_ACTION = "com.torbezo.agentplus.webservice.forgottenpassword";

  /* SWITCH PROPERTY CALL */
  public static final String SWITCHPROPERTY_ACTION = "com.torbezo.agentplus.webservice.switchpropertyrequest";

  /* GET PROPERTY CONTACTS (at the moment property team) */
  public static final String PROPERTYCONTACTS_ACTION = "com.torbezo.agentplus.webservice.propertycontactsrequest";

  /* REGISTER DEVICE ACTION */
  public static final String REGISTER_DEVICE = "com.torbezo.agentplus.webservice.registerdevicewithagentplus";


  /**
   * Every response is broadcast under this single action, whatever the request was. Receivers tell
   * responses apart by the "requestid" extra.
   */
  public static final String RESULT_BROADCAST = "com.torbezo.agentplus.webservice.response";




  /**
   * Set a debugging name for the worker thread.
   */
  public WebService()
  {
    super(WEBSERVICENAME);
  }

  /**
   * Only called from onHandleIntent. IntentService runs those calls one at a time on its worker
   * thread, so the lazy creation needs no locking.
   */
  private WebServiceDataProcessor getProcessor()
  {
    if(mProcessor == null)
    {
      // The processor is bound to the application context rather than the service, and to the
      // company id string resource.
      mProcessor = new WebServiceDataProcessor(getApplicationContext(), getApplicationContext().getString(R.string.company_id));
    }

    return mProcessor;
  }

  /**
   * Process the request. This method needs to be overloaded to perform the work required. Fortunately
   * the onStartCommand of the IntentService is handled to lookup the worker thread to make the call
   * itself elegantly. The part of this which has been implemented is to receive the Intent, determine
   * the action requested, and route as appropriate.
   * @param intent contains the Action (what to do), and extra Bundle data to carry any parameters
   *               to use for the call.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Echoed back unchanged in the response so the caller can match it to its request. If the
    // caller sets none, the response carries null.
    String request = intent.getStringExtra("requestid");

    // Every branch, including the unknown-action case, ends in exactly one broadcast. A caller
    // waiting on its requestid therefore always gets an answer.
    if(intent.getAction().equals(WebService.LOGIN_ACTION))
      processLogin(request, intent);
    else if(intent.getAction().equals(WebService.GETPORTFOLIO_ACTION))
      retrievePortfolio(request, intent);
    else if(intent.getAction().equals(WebService.GETIMAGE_ACTION))
      retrieveImage(request, intent);
    else if(intent.getAction().equals(WebService.LOGOUT_ACTION))
      processLogout(request, intent);
    else if(intent.getAction().equals(WebService.SET_NOTIFYSETTING_ACTION))
      processNotificationSettingChange(request, intent);
    else if(intent.getAction().equals(WebService.GETPROPERTY_ACTION))
      retrieveProperty(request, intent);
    else if(intent.getAction().equals(WebService.SET_NOTIFYDEFAULT_ACTION))
      processNotificationSettingDefault(request, intent);
    else if(intent.getAction().equals(WebService.REQUEST_SALESAPPRAISAL_ACTION))
      processSalesAppraisalRequest(request, intent);
    else if(intent.getAction().equals(WebService.GETGALLERY_ACTION))
      retrieveGalleryRequest(request, intent);
    else if(intent.getAction().equals(WebService.GETDOCUMENTS_ACTION))
      retrieveDocuments(request, intent);
    else if(intent.getAction().equals(WebService.GETDOCUMENT_ACTION))
      retrieveDocument(request, intent);
    else if(intent.getAction().equals(WebService.PROCESSFORGOTTENPASSWORD_ACTION))
      processForgottenPassword(request, intent);
    else if(intent.getAction().equals(WebService.GETINSPECTIONS_ACTION))
      retrieveInspections(request, intent);
    else if(intent.getAction().equals(WebService.SWITCHPROPERTY_ACTION))
      processPropertySwitch(request, intent);
    else if(intent.getAction().equals(WebService.PROPERTYCONTACTS_ACTION))
      retrievePropertyContacts(request, intent);
    else if(intent.getAction().equals(WebService.REGISTER_DEVICE))
      processDeviceRegistration(request, intent);
    else
    {
      // An unrecognised action still produces a failure response rather than being silently
      // dropped.
      WebServiceResponseStatus status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("The action requested is not recognised by this service");

      broadcastResponse(request, status);
    }
  }

  private void processDeviceRegistration(String request, Intent intent)
  {
    // Only a missing extra is rejected here. An empty string is still passed on to the processor.
    String registrationId = intent.getStringExtra("registrationid");
    WebServiceResponseStatus status;

    // Validation failures are answered locally with a failed status and never reach the server.
    // The handlers below follow the same pattern.
    if(registrationId != null)
      status = getProcessor().registerAndroidDevice(registrationId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve the property team");
    }

    broadcastResponse(request, status);
  }

  private void retrievePropertyContacts(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().getPropertyContacts(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve the property team");
    }

    broadcastResponse(request, status);
  }

  private void processPropertySwitch(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().requestPropertySwitch(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required when switching properties to RUN");
    }

    broadcastResponse(request, status);
  }

  private void retrieveInspections(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().getInspectionDocumentsForProperty(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve financial documents");
    }

    broadcastResponse(request, status);
  }

  private void processForgottenPassword(String request, Intent intent)
  {
    String memberId = intent.getStringExtra("memberid");
    WebServiceResponseStatus status;

    if(memberId != null)
      status = getProcessor().processForgottenPassword(memberId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A Member ID is required to retrieve your password");
    }

    broadcastResponse(request, status);
  }

  private void retrieveDocument(String request, Intent intent)
  {
    String documentId = intent.getStringExtra("documentid");
    WebServiceResponseStatus status;

    if(documentId != null)
      status = getProcessor().getDocument(documentId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve a document");
    }

    broadcastResponse(request, status);
  }

  private void retrieveDocuments(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().getDocumentsForProperty(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve financial documents");
    }

    broadcastResponse(request, status);

  }

  private void retrieveGalleryRequest(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().getGalleryImages(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve gallery images");
    }

    broadcastResponse(request, status);
  }

  private void processSalesAppraisalRequest(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().requestSalesAppraisal(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to request a sales appraisal");
    }

    broadcastResponse(request, status);
  }

  private void retrieveProperty(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().getProperty(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to retrieve the property");
    }

    broadcastResponse(request, status);
  }

  private void processNotificationSettingChange(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    // -1 marks a missing extra, so -1 can never be sent as a real notification id.
    int notificationId = intent.getIntExtra("notificationid", -1);
    // A missing flag reads as false, so an absent "enabled" extra turns the notification off
    // rather than being rejected.
    boolean enabled = intent.getBooleanExtra("enabled", false);
    WebServiceResponseStatus status;

    // Both the property and the notification id must be present. The enabled flag is not checked.
    if((propertyId != null) && (notificationId != -1))
      status = getProcessor().setNotification(propertyId, notificationId, enabled);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId and notificationId is required to set a notification setting");
    }

    broadcastResponse(request, status);
  }

  private void processNotificationSettingDefault(String request, Intent intent)
  {
    String propertyId = intent.getStringExtra("propertyid");
    WebServiceResponseStatus status;

    if(propertyId != null)
      status = getProcessor().setNotificationsAsDefault(propertyId);
    else
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A propertyId is required to set default notification settings");
    }

    broadcastResponse(request, status);
  }

  /**
   * Intent extras are ignored, so any caller-supplied parameters have no effect.
   */
  private void processLogout(String request, Intent intent)
  {
    //Logging out does not require any parameters... it simply goes about its business
    WebServiceResponseStatus status = getProcessor().logout();
    broadcastResponse(request, status);
  }

  private void retrieveImage(String request, Intent intent)
  {
    String imageId = intent.getStringExtra("imageid");
    // A missing width or height reads as 0 and is rejected by the check below. Negative values are
    // not rejected.
    int width = intent.getIntExtra("width", 0);
    int height = intent.getIntExtra("height", 0);
    WebServiceResponseStatus status;

    // Unlike the other handlers, this one rejects an empty id as well as a missing one.
    if ((imageId == null) || (imageId.equals("")) || (height == 0) || (width == 0))
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("An imageId, width, and height is required to retrieve the image");
    }
    else
      status = getProcessor().getImage(imageId, width, height);

    broadcastResponse(request, status);
  }

  private void retrievePortfolio(String request, Intent intent)
  {
    //This action does not require any parameters... it simply goes about its business
    WebServiceResponseStatus status = getProcessor().getPortfolio();
    broadcastResponse(request, status);
  }

  private void processLogin(String request, Intent intent)
  {
    String memberId = intent.getStringExtra("memberid");
    String password = intent.getStringExtra("password");
    WebServiceResponseStatus status;

    // Either value missing fails the request. Empty strings are still sent to the processor.
    if ((memberId == null) || (password == null))
    {
      status = new WebServiceResponseStatus();
      status.setSuccessful(false);
      status.setErrorMsg("A member id and password is required");
    }
    else
      status = getProcessor().login(memberId, password);

    broadcastResponse(request, status);
  }

  /**
   * Single exit point for every handler. The requestid and status are the only extras a receiver
   * can rely on.
   */
  private void broadcastResponse(String request, WebServiceResponseStatus status)
  {
    Intent responseIntent = new Intent();
    responseIntent.setAction(RESULT_BROADCAST);
    // Broadcast intent matching requires each of the intent's categories to appear in the filter.
    // A receiver's IntentFilter must therefore declare CATEGORY_DEFAULT, or it will not receive
    // responses.
    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
    responseIntent.putExtra("requestid", request); //This indicates which request the
    //receiving Activity is responding to.
    responseIntent.putExtra("status", status);
    // Asynchronous: this returns before any receiver runs, and the worker may move on to the next
    // queued intent. Only receivers holding the app's signature permission get it.
    sendBroadcast(responseIntent, Manifest.permission.ACCESS_DATA);
  }
}
