package com.torbezo.agentplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.agency.AgencyStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the app's start, with the stub web service back at its data file's state.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected AgencyStubServer server;
    protected Host host;

    @Before
    public void startFresh() throws Exception {
        server = AgencyStubServer.start();
        server.reset();
        host = new Host();
    }

    /** Signs in from the app's start and answers the screen that follows. */
    protected Activity signIn(String memberId, String password) {
        return submitLogin(host.launch(), memberId, password);
    }

    /** Logs out from the portfolio and signs in again, as this member. */
    protected Activity logOutAndSignIn(Activity portfolio, String memberId, String password) {
        shadowOf(portfolio).clickMenuItem(R.id.menu_portfolio_logout);
        host.settle();
        return submitLogin(host.startNext(), memberId, password);
    }

    private Activity submitLogin(Activity login, String memberId, String password) {
        ((EditText) login.findViewById(R.id.editTextMemberId)).setText(memberId);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        click(login, R.id.buttonLogin);
        return login.isFinishing() ? host.startNext() : login;
    }

    protected PortfolioActivity signIn() {
        return (PortfolioActivity) signIn("1001", "harbour");
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        host.settle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The message of the dialog fragment shown under this tag. */
    protected static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        Dialog dialog = fragment.getDialog();
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
