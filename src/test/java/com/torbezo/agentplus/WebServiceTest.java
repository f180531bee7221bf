/*
 * Calls the web service's intent handler directly for each action and checks its result
 * broadcasts. There must be one per request, in request order, tagged with the request id,
 * successful for each known action and failed for the unknown one. Also checks that missing
 * parameters are refused before any request reaches the server, that a logged-out session is
 * refused with the service's message, and that a foreign company id is refused at login.
 */
package com.torbezo.agentplus;

import android.app.Application;
import android.content.Intent;

import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceDataProcessor;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebServiceTest extends AppTest {

    /**
     * Each action doubles as its request id, so a broadcast's requestid maps back to its position
     * here. The last entry is an action the service does not know.
     */
    private static final String[] ACTIONS = {
        WebService.LOGIN_ACTION, WebService.GETPORTFOLIO_ACTION, WebService.GETIMAGE_ACTION,
        WebService.GETPROPERTY_ACTION, WebService.SET_NOTIFYSETTING_ACTION, WebService.SET_NOTIFYDEFAULT_ACTION,
        WebService.REQUEST_SALESAPPRAISAL_ACTION, WebService.GETDOCUMENTS_ACTION, WebService.GETDOCUMENT_ACTION,
        WebService.GETINSPECTIONS_ACTION, WebService.GETGALLERY_ACTION, WebService.PROCESSFORGOTTENPASSWORD_ACTION,
        WebService.SWITCHPROPERTY_ACTION, WebService.PROPERTYCONTACTS_ACTION, WebService.REGISTER_DEVICE,
        WebService.LOGOUT_ACTION, "com.torbezo.agentplus.webservice.unknownrequest"
    };

    @Test
    public void everyActionAnswersWithExactlyOneResponse() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : ACTIONS) {
            // Every request carries the extras all actions need, so only the unknown action should
            // fail.
            Intent request = new Intent(app, WebService.class).setAction(action).putExtra("requestid", action)
                    .putExtra("memberid", "1001").putExtra("password", "harbour").putExtra("propertyid", "P100")
                    .putExtra("imageid", "5001").putExtra("width", 8).putExtra("height", 8).putExtra("notificationid", 2)
                    .putExtra("documentid", "D100").putExtra("registrationid", "APA91test");
            // handleIntent runs the request on the test thread, so broadcasts arrive in request
            // order.
            Robolectric.buildIntentService(WebService.class, request).create().handleIntent();
        }
        int responses = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Other broadcasts are skipped. The counter indexes ACTIONS, so a response out of
            // order fails, and the final count of 17 proves exactly one response each.
            if (broadcast.getAction().equals(WebService.RESULT_BROADCAST)) {
                WebServiceResponseStatus status = broadcast.getParcelableExtra("status");
                String action = broadcast.getStringExtra("requestid");
                assertEquals(action, ACTIONS[responses++], action);
                // The action is passed as the assertion message, so a failure names which request
                // broke.
                assertEquals(action, !action.endsWith("unknownrequest"), status.wasSuccessful());
            }
        }
        assertEquals(ACTIONS.length, responses);
        assertTrue(server.registrationIds().contains("APA91test"));
    }

    @Test
    public void missingParametersAreRefusedWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // No propertyid is given, so the first broadcast must be a refusal with the service's
        // message.
        Robolectric.buildIntentService(WebService.class, new Intent(app, WebService.class)
                .setAction(WebService.GETPROPERTY_ACTION).putExtra("requestid", "noproperty")).create().handleIntent();
        WebServiceResponseStatus status = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra("status");
        assertFalse(status.wasSuccessful());
        assertEquals("A propertyId is required to retrieve the property", status.getErrorMsg());

        Robolectric.buildIntentService(WebService.class, new Intent(app, WebService.class)
                .setAction(WebService.GETIMAGE_ACTION).putExtra("width", 8).putExtra("height", 8)).create().handleIntent();
        status = shadowOf(app).getBroadcastIntents().get(1).getParcelableExtra("status");
        assertEquals("An imageId, width, and height is required to retrieve the image", status.getErrorMsg());
        assertTrue(server.requestLog().isEmpty());
    }

    @Test
    public void requestsAfterLogoutAreRefusedWithTheServiceMessage() {
        Application app = RuntimeEnvironment.getApplication();
        WebServiceDataProcessor processor = new WebServiceDataProcessor(app, app.getString(R.string.company_id));
        // The processor's calls return their status directly. After logout, a portfolio request
        // must fail with the session message.
        assertTrue(processor.login("1001", "harbour").wasSuccessful());
        assertTrue(processor.logout().wasSuccessful());
        WebServiceResponseStatus status = processor.getPortfolio();
        assertFalse(status.wasSuccessful());
        assertEquals("Your session has ended. Please log in again.", status.getErrorMsg());
    }

    @Test
    public void anotherCompanyIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // "RX999" replaces the app's own company id, so login fails with the registration message.
        WebServiceResponseStatus status = new WebServiceDataProcessor(app, "RX999").login("1001", "harbour");
        assertFalse(status.wasSuccessful());
        assertEquals("This app is not registered with the agency", status.getErrorMsg());
    }
}
