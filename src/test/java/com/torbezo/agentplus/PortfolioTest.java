/*
 * Checks the portfolio screen after sign-in: how a fetched portfolio is formatted in the list
 * rows, that an empty answer is fetched only once, and what the refresh, logout and add-property
 * menu items send. Each check counts request names in the server log, so an extra or missing call
 * changes a count.
 */
package com.torbezo.agentplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortfolioTest extends AppTest {

    @Test
    public void portfolioIsFetchedWhenTheStoreIsEmpty() {
        PortfolioActivity portfolio = signIn();
        ListView list = (ListView) portfolio.findViewById(R.id.listViewPortfolio);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // Address lines are joined with newlines, rent is shown with cents and "pw", and dates use
        // day, short month name and year.
        assertEquals("12 Harbour Street\nUnit 4\nFremantle WA 6160", text(first, R.id.textViewAddress));
        assertEquals("$620.00 pw", text(first, R.id.textViewRentValue));
        assertEquals("05 Jan 2027", text(first, R.id.textViewPaidToValue));
        assertEquals("15 Mar 2027", text(first, R.id.textViewVacationDateValue));
        assertEquals("28 Feb 2027", text(list.getChildAt(1), R.id.textViewVacationDateValue));
    }

    @Test
    public void anEmptyPortfolioIsFetchedOnce() {
        PortfolioActivity portfolio = (PortfolioActivity) signIn("3003", "plage");
        assertEquals(0, ((ListView) portfolio.findViewById(R.id.listViewPortfolio)).getAdapter().getCount());
        // A member with no properties leaves the store empty even after the fetch; a single
        // portfolio request shows that empty store does not start another fetch.
        assertEquals(1, Collections.frequency(server.requestLog(), "production/portfolio"));
    }

    @Test
    public void refreshFetchesThePortfolioAgain() {
        PortfolioActivity portfolio = signIn();
        shadowOf(portfolio).clickMenuItem(R.id.menu_portfolio_refresh);
        host.settle();
        // Two portfolio requests: one from sign-in and one from the refresh item.
        assertEquals(2, Collections.frequency(server.requestLog(), "production/portfolio"));
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLogin() {
        PortfolioActivity portfolio = signIn();
        shadowOf(portfolio).clickMenuItem(R.id.menu_portfolio_logout);
        host.settle();
        // Logout finishes the portfolio, starts the login screen, tells the server and removes the
        // stored session id.
        assertTrue(portfolio.isFinishing());
        assertEquals(LoginActivity.class, host.startNext().getClass());
        assertTrue(server.requestLog().contains("production/logout"));
        assertFalse(portfolio.getSharedPreferences(portfolio.getString(R.string.shared_preferences), 0).contains("sessionid"));
    }

    @Test
    public void switchRequestIsSentOnlyWhenConfirmed() {
        PortfolioActivity portfolio = signIn();
        shadowOf(portfolio).clickMenuItem(R.id.menu_portfolio_addproperty);
        host.settle();
        // Cancelling the confirmation must send nothing; the same item is then tapped again and
        // confirmed this time.
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(server.requestLog().contains("production/RequestPropertyManagementAppraisal"));

        shadowOf(portfolio).clickMenuItem(R.id.menu_portfolio_addproperty);
        host.settle();
        AlertDialog confirmation = latestAlert();
        assertEquals(portfolio.getString(R.string.switchproperty_confirmationmessage), shadowOf(confirmation).getMessage().toString());
        click(confirmation.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(server.requestLog().contains("production/RequestPropertyManagementAppraisal"));
        // The thank-you text comes back into the dialog tagged switchdialogmessage.
        assertEquals("Thank you. Your agency will contact you about managing another property.",
                dialogMessage(portfolio, "switchdialogmessage"));
    }
}
