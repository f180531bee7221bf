/*
 * Checks cloud messaging: the device registration id must reach the server once per member. A
 * message carrying message, id, s, sec and row must post a notification whose tap opens the named
 * property at the named section or documents page. push sends the broadcast a messaging service
 * would deliver and returns the notification manager. openFromNotification checks the first
 * notification's title and text, starts its saved intent and returns the activity that follows. A
 * message without an id posts no notification.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.android.gcm.GCMRegistrar;
import com.torbezo.agentplus.data.webservice.WebServiceDataProcessor;
import com.torbezo.common.library.widgets.ExpandableLinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private static final String REGISTER = "production/RegisterAndroidRegistrationID";

    @Test
    public void registrationIdIsSentOncePerMember() {
        Activity portfolio = signIn();
        // The id the registrar holds after sign-in must be among the ids the server received.
        String regId = GCMRegistrar.getRegistrationId(portfolio);
        assertTrue(server.registrationIds().contains(regId));

        // Launching again for the same member sends nothing new; signing in as another member
        // sends a second registration.
        host.launch();
        assertEquals(1, Collections.frequency(server.requestLog(), REGISTER));

        logOutAndSignIn(portfolio, "2002", "meadow");
        assertEquals(2, Collections.frequency(server.requestLog(), REGISTER));
    }

    @Test
    public void messageOpensThePropertySectionThatItNames() {
        signIn();
        // s "pd" opens property details, and sec "ntf" opens the notifications section, which must
        // be expanded.
        Activity details = openFromNotification(push("{\"message\":\"Your November statement is ready\",\"id\":\"P100\",\"s\":\"pd\",\"sec\":\"ntf\",\"row\":\"0\"}"));
        assertTrue(((ExpandableLinearLayout) details.findViewById(R.id.linearLayoutPropertyNotifications)).isExpanded());
        assertEquals("12 Harbour Street\nUnit 4\nFremantle WA 6160", text(details, R.id.textViewAddress));
    }

    @Test
    public void messageOpensTheStoredDocumentsPageThatItNames() {
        Activity portfolio = signIn();
        // A section that names a page is applied only when the documents are stored already.
        new WebServiceDataProcessor(portfolio, portfolio.getString(R.string.company_id)).getDocumentsForProperty("P100");
        openFromNotification(push("{\"message\":\"A new invoice\",\"id\":\"P100\",\"s\":\"pd\",\"sec\":\"inv\",\"row\":\"0\"}"));
        // The notification opens the details first, which then start the documents activity; "inv"
        // selects page 1 of the pager.
        Activity documents = host.startNext();
        assertEquals(PropertyDocumentsActivity.class, documents.getClass());
        assertEquals(1, ((ViewPager) documents.findViewById(R.id.viewPagerDocumentsList)).getCurrentItem());
    }

    @Test
    public void messageWithoutAllKeysPostsNothing() {
        signIn();
        push("{\"message\":\"No property\",\"s\":\"pd\",\"sec\":\"ntf\",\"row\":\"0\"}");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** Sends a cloud message to the app, as the device's messaging service would. */
    private NotificationManager push(String data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // setPackage limits the broadcast to this app's receivers.
        message.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        message.putExtra("data", data);
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        host.settle();
        return notifications();
    }

    private Activity openFromNotification(NotificationManager notifications) {
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                shadowOf(notification).getContentTitle().toString());
        assertFalse(shadowOf(notification).getContentText().toString().isEmpty());
        // getSavedIntent is the intent wrapped by the notification's pending intent; startNext
        // then launches whatever it starts.
        host.start(shadowOf(notification.contentIntent).getSavedIntent());
        return host.startNext();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
