/*
 * Drives the login screen and the sign-in path through to the portfolio, using the server's
 * request log to see what was sent and to which environment. Covers field checks, wrong and
 * accented passwords, the help and forgotten-password dialogs, and wiping stored data when a
 * different member signs in. It also checks that the service's result broadcast is neither heard
 * by nor acted on from another package. signIn returns whichever activity is in front afterwards,
 * so tests read its class to tell success from failure.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torbezo.agentplus.data.AgentPlusDataContract;
import com.torbezo.agentplus.data.webservice.WebService;
import com.torbezo.agentplus.data.webservice.WebServiceDataProcessor;
import com.torbezo.agentplus.data.webservice.WebServiceResponseStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        Activity login = host.launch();
        // With both fields empty, both get an error and the log stays empty, so validation happens
        // before any request.
        click(login, R.id.buttonLogin);
        assertNotNull(((EditText) login.findViewById(R.id.editTextMemberId)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.editTextPassword)).getError());
        assertTrue(server.requestLog().isEmpty());
    }

    @Test
    public void signInOpensThePortfolio() {
        assertEquals(PortfolioActivity.class, signIn("1001", "harbour").getClass());
        assertEquals("production/login", server.requestLog().get(0));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        LoginActivity login = (LoginActivity) signIn("1001", "wrong");
        // On failure the service's own message appears in the dialog tagged LoginDialogAlert, and
        // no session id is written to the shared preferences.
        assertEquals("The member id or password is incorrect", dialogMessage(login, "LoginDialogAlert"));
        assertNull(login.getSharedPreferences(login.getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .getString("sessionid", null));
    }

    @Test
    public void aPasswordWithAccentsSignsIn() {
        // The password holds a non-ASCII letter (e with an acute accent), so sign-in must carry it
        // through encoding intact.
        assertEquals(PortfolioActivity.class, signIn("4004", "mar\u00e9e").getClass());
    }

    @Test
    public void responsesStayBetweenTheServiceAndTheScreens() throws Exception {
        // Installs a second package and registers a receiver in its context for the result
        // broadcast action; any broadcast reaching that package lands in overheard.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(otherApp);
        Context other = RuntimeEnvironment.getApplication().createPackageContext(otherApp.packageName, 0);
        final List<Intent> overheard = new ArrayList<>();
        other.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                overheard.add(intent);
            }
        }, new IntentFilter(WebService.RESULT_BROADCAST));

        LoginActivity login = (LoginActivity) signIn("1001", "wrong");
        // The failed sign-in produced a result broadcast, yet the other package heard none of it.
        assertTrue(overheard.isEmpty());

        // A forged successful login result is sent from the other package. The login screen must
        // not act on it, so it stays open instead of finishing into the portfolio.
        WebServiceResponseStatus forged = new WebServiceResponseStatus();
        forged.setSuccessful(true);
        other.sendBroadcast(new Intent(WebService.RESULT_BROADCAST).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("requestid", "login").putExtra("status", forged));
        host.settle();
        assertFalse(login.isFinishing());
    }

    @Test
    public void leadingLetterPicksTheServer() {
        // Member ids with a leading s, D or T reach the staging, dev and training servers. The s
        // sign-in comes first, so its request sits at index 0; the direct login calls are only
        // checked for presence.
        assertEquals(PortfolioActivity.class, signIn("s1001", "harbour").getClass());
        Context context = RuntimeEnvironment.getApplication();
        new WebServiceDataProcessor(context, context.getString(R.string.company_id)).login("D1001", "harbour");
        new WebServiceDataProcessor(context, context.getString(R.string.company_id)).login("T1001", "harbour");
        assertEquals("staging/login", server.requestLog().get(0));
        assertTrue(server.requestLog().contains("dev/login"));
        assertTrue(server.requestLog().contains("training/login"));
    }

    @Test
    public void anotherMemberWipesTheStoredData() {
        // The first member's two properties are stored before 2002 signs in. Exactly one row in
        // both the list and the provider shows the old rows were removed, not merged.
        PortfolioActivity first = signIn();
        Activity second = logOutAndSignIn(first, "2002", "meadow");

        assertEquals(1, ((ListView) second.findViewById(R.id.listViewPortfolio)).getAdapter().getCount());
        assertEquals(1, second.getContentResolver().query(AgentPlusDataContract.PROPERTIES_URI, null, null, null, null).getCount());
    }

    @Test
    public void helpShowsTheLoginHelp() {
        Activity login = host.launch();
        click(login, R.id.buttonHelp);
        AlertDialog help = latestAlert();
        assertEquals(login.getString(R.string.login_help_content), shadowOf(help).getMessage().toString());
        assertEquals(login.getString(R.string.login_help_title), shadowOf(help).getTitle().toString());
    }

    @Test
    public void forgottenPasswordIsSentForTheMemberId() {
        LoginActivity login = (LoginActivity) host.launch();
        ((EditText) login.findViewById(R.id.editTextMemberId)).setText("1001");
        // The member id typed on the login screen is copied into the dialog's field. Confirming
        // sends it, and the service's answer is shown in the login alert.
        click(login, R.id.buttonForgotPassword);
        AlertDialog dialog = latestAlert();
        assertEquals("1001", ((EditText) dialog.findViewById(R.id.editTextForgotPassword)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Your password has been sent to k.owen@example.com", dialogMessage(login, "LoginDialogAlert"));
    }
}
